/*
 * Feeds Compose previews five ToolBarData samples built by separate top-level factory functions,
 * one preview per toolbar variant.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData

class ToolBarDataProvider : PreviewParameterProvider<ToolBarData> {
    override val values = sequenceOf(
        getToolbarData(),
        getToolbarData1(),
        getToolbarData2(),
        getToolbarData3(),
        getToolbarData4()
    )
}
