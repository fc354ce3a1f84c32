/*
 * Wraps the summary in a Material 3 Scaffold so that its content receives the scaffold's padding.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration

@Composable
internal fun SummaryScaffold(
    fragment: SummaryFragment,
    configuration: OSTRecordingConfiguration?,
    view: ComposeView
) {
    // The padding values are passed on unchanged, and SummaryScaffoldBody applies them to the
    // flow.
    Scaffold { paddingValues ->
        SummaryScaffoldBody(fragment, configuration, view, paddingValues)
    }
}
