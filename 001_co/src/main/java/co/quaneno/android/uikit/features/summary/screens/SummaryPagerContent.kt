/*
 * Picks which summary list to render for one pager page and gives it a callback that opens content
 * in the shared bottom sheet. Page 0 shows the insights list with the highlights list state, and
 * page 1 shows the Gait Lab list with its own list state. Both pages share the toolbar state and
 * the coroutine scope.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import co.quaneno.android.uikit.features.summary.collapsibleUtils.ToolbarState
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.ui.components.BottomSheetData

import kotlinx.coroutines.CoroutineScope

/**
 * Pager page content composable.
 */
@Composable
internal fun PagerScope.SummaryPagerContent(
    page: Int,
    mainParamItem: MainParamItem,
    insightsScreenState: SummaryListState,
    toolbarState: ToolbarState,
    scope: CoroutineScope,
    highlightsListState: LazyListState,
    sheetData: BottomSheetData,
    gaitLabScreenState: SummaryListState,
    gaitLabListState: LazyListState,
) {
    // When only one tab exists, always show Gait Lab content
    val resolvedPage = if (mainParamItem.tabs.size == 1) 1 else page
    // With a single tab, any page index resolves to 1, so page 0 with one tab still renders Gait
    // Lab; indices other than 0 and 1 render nothing.
    when (resolvedPage) {
        0 -> {
            // Keyed on sheetData, so the same lambda instance is reused across recompositions
            // until the sheet holder changes.
            val highlightsSheetCallback = remember(sheetData) {
                val showSheet: (@Composable () -> Unit) -> Unit = { content -> sheetData.show(content) }
                showSheet
            }
            ItemsList(
                state = insightsScreenState,
                toolbarState = toolbarState,
                scope = scope,
                listState = highlightsListState,
                showSheet = highlightsSheetCallback
            )
        }

        1 -> {
            val gaitLabSheetCallback = remember(sheetData) {
                val showSheet: (@Composable () -> Unit) -> Unit = { content -> sheetData.show(content) }
                showSheet
            }
            ItemsList(
                state = gaitLabScreenState,
                toolbarState = toolbarState,
                scope = scope,
                listState = gaitLabListState,
                showSheet = gaitLabSheetCallback
            )
        }
    }
}
