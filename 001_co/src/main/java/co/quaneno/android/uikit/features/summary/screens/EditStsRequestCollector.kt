/*
 * Turns summary events into navigation: when collected from a flow, an edit request opens the
 * manual report screen, passing the event's uuid and its current reps as the starting value.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.navigation.NavHostController
import co.quaneno.android.uikit.features.summary.presentation.SummaryEvent
import co.quaneno.android.uikit.features.summary.screens.navigation.StsManualReportDestination
import kotlinx.coroutines.flow.FlowCollector

class EditStsRequestCollector(
    private val navigator: NavHostController,
) : FlowCollector<SummaryEvent> {
    override suspend fun emit(value: SummaryEvent) {
        // Events other than EditStsRequested fall through with no action.
        when (value) {
            is SummaryEvent.EditStsRequested -> navigator.navigate(
                StsManualReportDestination(
                    uuid = value.uuid,
                    initialValue = value.currentReps,
                )
            )
        }
    }
}
