/*
 * Renders the summary tab row and turns a tab tap into a pager scroll; the highlighted tab follows
 * the pager's current page.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import co.quaneno.android.uikit.features.summary.components.OSTTabsRow
import co.quaneno.android.uikit.features.summary.models.MainParamItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tabs slot content composable.
 */
@Composable
internal fun SummaryTabsContent(
    pagerState: PagerState,
    mainParamItem: MainParamItem,
    tabSwitchScope: CoroutineScope,
    onGaitTabSelected: () -> Unit,
) {
    val selectedPage = pagerState.currentPage
    val tabs = mainParamItem.tabs
    // Remembered on scope, pager state and callback, so the row receives a stable lambda across
    // recompositions.
    val onTabSelected = remember(tabSwitchScope, pagerState, onGaitTabSelected) {
        { page: Int ->
            tabSwitchScope.launch {
                pagerState.animateScrollToPage(page)
            }
            // Fires for index 1 as soon as the tap is handled, without waiting for the launched
            // scroll to finish.
            if (page == 1) onGaitTabSelected()
        }
    }
    OSTTabsRow(
        selectedTabIndex = selectedPage,
        tabs = tabs,
        onTabSelected = onTabSelected,
    )
}
