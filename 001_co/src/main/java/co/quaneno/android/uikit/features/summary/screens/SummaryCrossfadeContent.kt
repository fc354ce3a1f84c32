/*
 * Wraps the summary toolbar in a crossfade, so a new ToolBarData fades the old toolbar out and the
 * new one in. Each faded frame builds a SummaryToolbarContent that shares the same modifier, param
 * item and collapse state.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.animation.Crossfade
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier

import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.models.MainParamItem

internal class SummaryCrossfadeContent(
    private val toolBarData: ToolBarData,
    private val modifier: Modifier,
    private val mainParamItem: MainParamItem?,
    private val collapseProgress: MutableFloatState
) {
    
    @Composable
    operator fun invoke() {
        // Crossfade compares ToolBarData values, so only an unequal value starts a fade. The label
        // names the animation for tooling.
        Crossfade(targetState = toolBarData, label = "toolbar") {
            SummaryToolbarContent(
                data = it,
                modifier = modifier,
                mainParamItem = mainParamItem,
                collapseProgress = collapseProgress
            )()
        }
    }
    
}
