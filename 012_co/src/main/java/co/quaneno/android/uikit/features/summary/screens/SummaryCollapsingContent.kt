/*
 * Renders the summary screen's collapsing header as a MainParamToolBar. It turns the shared
 * collapse fraction into the progress the toolbar draws and routes the toolbar's info button into
 * the shared bottom sheet. A non-null preview progress pins the header at a fixed state instead.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.summary.components.MainParamToolBar
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.ui.components.BottomSheetData

/** Collapsing header of the summary screen: the [MainParamToolBar]. */
private class SummaryCollapsingContent(
    val previewProgress: Float?,
    val mainParamItem: MainParamItem,
    val isLoading: Boolean,
    val hallwayLengthText: String,
    val hallwayWarningText: String,
    val onHallwayEdit: () -> Unit,
    val sheetData: BottomSheetData,
    val collapseProgress: MutableFloatState,
) {

    /**
     * Example: with no preview and collapseProgress at 0.25, the toolbar gets 0.75; with
     * previewProgress 0.5 the state is ignored and the toolbar gets 0.5.
     */
    @Composable
    fun BoxScope.invoke() {
        // A preview progress overrides the inverted collapse progress.
        val progress = previewProgress
            ?: (1f - collapseProgress.floatValue)

        // Remembered per sheetData, so recompositions pass the toolbar the same lambda until the
        // sheet changes.
        val onInfoClick = remember(sheetData) {
            { infoData: InfoBottomSheetData ->
                sheetData.show {
                    InfoSheetContent(infoData, sheetData)
                }
                // The explicit Unit fixes the lambda's result type, whatever show returns.
                Unit
            }
        }

        MainParamToolBar(
            modifier = Modifier,
            item = mainParamItem,
            collapseProgress = progress,
            isLoading = isLoading,
            hallwayLengthText = hallwayLengthText,
            hallwayWarningText = hallwayWarningText,
            onHallwayEditClick = onHallwayEdit,
            onInfoClick = onInfoClick,
        )
    }
}
