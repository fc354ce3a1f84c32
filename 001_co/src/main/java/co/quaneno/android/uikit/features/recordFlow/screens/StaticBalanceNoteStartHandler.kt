/*
 * Handles a static balance note when the flow goes back to the start for another condition. It
 * tracks the choice with a true flag and tracks any non-blank note. It then stores the note,
 * prepares the view model for the next condition and navigates to the start.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel

private class StaticBalanceNoteStartHandler(
    private val tracker: RecordFlowAnalyticsTracker,
    private val viewModel: MotionRecorderViewModel,
    private val navigateToStart: () -> Unit
) : suspend (String?) -> Unit {
    override suspend fun invoke(note: String?) {
        // The condition count and session id are read before the note is saved and the next
        // condition is prepared.
        tracker.trackStaticBalanceConditionChoice(
            true,
            viewModel.balanceConditionCount(),
            viewModel.sessionUuid
        )
        // A null, empty or whitespace-only note is still stored below but is not tracked as added.
        if (!note.isNullOrBlank()) {
            tracker.trackStaticBalanceNoteAdded(viewModel.sessionUuid)
        }
        viewModel.updateBalanceConditionNote(note)
        // Runs after the note is stored and before navigation, so the note is saved before the
        // view model is prepared for the next condition.
        viewModel.prepareForNextBalanceCondition()
        navigateToStart.invoke()
    }
}
