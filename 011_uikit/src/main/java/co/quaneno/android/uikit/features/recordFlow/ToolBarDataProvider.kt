/*
 * Supplies the single toolbarData value as the only preview parameter, so each preview using it
 * renders once.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData

class ToolBarDataProvider : PreviewParameterProvider<ToolBarData> {
    override val values = sequenceOf(
        toolbarData
    )
}
