/*
 * Handles a static balance note when the flow goes to the summary. It tracks the choice with a
 * false flag, where the start handler passes true, and tracks any non-blank note. It then stores
 * the note on the view model. If the current measurement has a summaryUrl, it is handed to
 * onMeasurementResult; otherwise an error is logged and the navigator opens the server-issue error
 * destination.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import android.util.Log
import androidx.navigation.NavHostController
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorServerIssueDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel

private class StaticBalanceNoteSummaryHandler(
    private val tracker: RecordFlowAnalyticsTracker,
    private val viewModel: MotionRecorderViewModel,
    private val onMeasurementResult: (OSTMotionMeasurement) -> Int,
    private val navigator: NavHostController
) : suspend (String?) -> Unit {
    override suspend fun invoke(note: String?) {
        tracker.trackStaticBalanceConditionChoice(
            false,
            viewModel.balanceConditionCount(),
            viewModel.sessionUuid
        )
        if (!note.isNullOrBlank()) {
            tracker.trackStaticBalanceNoteAdded(viewModel.sessionUuid)
        }
        viewModel.updateBalanceConditionNote(note)
        // The measurement is read once from the view model's current value, so the branch below
        // works on this snapshot.
        val measurement: OSTMotionMeasurement? =
            viewModel.motionMeasurement.value
        // Navigate to the summary only when summaryUrl is populated.
        if (!measurement?.summaryUrl.isNullOrEmpty() && measurement != null) {
            // The Int returned by onMeasurementResult is ignored.
            onMeasurementResult.invoke(measurement)
        } else {
            // The log includes both ids so the failure can be matched to a measurement and
            // session. The measurement id prints as null when there is no measurement.
            Log.e(
                "MainFlowScreen",
                "Static Balance summaryUrl missing on go-to-summary " +
                    "(measurementId=${measurement?.id}, sessionUuid=${viewModel.sessionUuid})"
            )
            // No retry happens here. The user is sent to the server-issue error screen instead.
            navigator.navigate(route = ErrorServerIssueDestination)
        }
    }
}
