/*
 * Chooses which summary list a pager page shows and draws it with ItemsList: page 0 is the
 * insights list and page 1 the gait lab list. Both lists share the toolbar state, the coroutine
 * scope and the bottom sheet. Each list has its own LazyListState, so their scroll positions stay
 * separate.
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

/** Page of the summary pager; with a single tab the gait lab list is shown. */
private class SummaryPageContent(
    val mainParamItem: MainParamItem,
    val insightsScreenState: SummaryListState,
    val toolbarState: ToolbarState,
    val scope: CoroutineScope,
    val highlightsListState: LazyListState,
    val sheetData: BottomSheetData,
    val gaitLabScreenState: SummaryListState,
    val gaitLabListState: LazyListState,
) {

    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // With a single tab, every page maps to 1, so page 0 shows the gait lab list; for example,
        // tabs.size 1 and page 0 give 1. With more tabs the page is used as it is, and any value
        // other than 0 or 1 draws nothing.
        val effectivePage = if (mainParamItem.tabs.size == 1) 1 else page
        when (effectivePage) {
            0 -> {
                // Remembered per sheetData; the callback hands any composable content to the
                // shared sheet.
                val onInfoShow = remember(sheetData) {
                    { content: @Composable () -> Unit ->
                        sheetData.show(content)
                        Unit
                    }
                }
                ItemsList(
                    state = insightsScreenState,
                    toolbarState = toolbarState,
                    scope = scope,
                    listState = highlightsListState,
                    onInfoShow = onInfoShow,
                )
            }

            1 -> {
                val onInfoShow = remember(sheetData) {
                    { content: @Composable () -> Unit ->
                        sheetData.show(content)
                        Unit
                    }
                }
                ItemsList(
                    state = gaitLabScreenState,
                    toolbarState = toolbarState,
                    scope = scope,
                    listState = gaitLabListState,
                    onInfoShow = onInfoShow,
                )
            }
        }
    }
}
