/*
 * Lays the summary flow out inside the scaffold's padding, using the view model and the values
 * that onCreateView set on SummaryFragment, and builds the back action that closes the screen.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView

import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration
import co.quaneno.android.uikit.features.summary.screens.SummaryMainFlow

@Composable
internal fun SummaryScaffoldBody(
    fragment: SummaryFragment,
    configuration: OSTRecordingConfiguration?,
    view: ComposeView,
    paddingValues: PaddingValues
) {
    // motionMeasurementId and origin are lateinit, so this must run only after onCreateView has
    // assigned them. The back lambda is remembered per fragment and view, so recompositions pass
    // the same instance.
    SummaryMainFlow(
        modifier = Modifier.padding(paddingValues),
        summaryViewModel = fragment.summaryViewModel,
        motionMeasurementId = fragment.motionMeasurementId,
        configuration = configuration,
        origin = fragment.origin,
        backAction = remember(fragment, view) {
            {
                // Without a dismiss listener the hosting activity is closed
                fragment.onDismissListener?.onDismiss() ?: fragment.requireActivity().finish()
            }
        }
    )
}
