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

/**
 * Toolbar content of the collapsing layout.
 */
@Composable
internal fun BoxScope.SummaryToolbarContent(
    previewProgress: Float?,
    mainParamItem: MainParamItem,
    isLoading: Boolean,
    hallwayLengthText: String,
    onHallwayEdit: () -> Unit,
    onEditSts: () -> Unit,
    sheetData: BottomSheetData,
    collapseProgress: MutableFloatState,
) {
    // An explicit previewProgress overrides the live state. Otherwise progress is the inverse of
    // collapse, so a collapse of 0 gives 1 (fully expanded) and a collapse of 0.25 gives 0.75.
    val progress = previewProgress ?: (1f - collapseProgress.floatValue)
    // Keyed on sheetData, so the toolbar gets the same lambda across recompositions until the
    // sheet changes. The info content receives that same sheetData.
    val onInfo = remember(sheetData) {
        { data: InfoBottomSheetData ->
            sheetData.show {
                InfoBottomSheetContent(data, sheetData)
            }
        }
    }
    MainParamToolBar(
        modifier = Modifier,
        mainParamItem = mainParamItem,
        progress = progress,
        isLoading = isLoading,
        hallwayLengthText = hallwayLengthText,
        onHallwayEdit = onHallwayEdit,
        onEditSts = onEditSts,
        onInfo = onInfo
    )
}
