/*
 * Draws the summary tab row and keeps it in step with the pager. The selected tab is read from the
 * pager's current page, and a click starts an animated scroll in the given coroutine scope.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import co.quaneno.android.uikit.features.summary.components.OSTTabsRow
import co.quaneno.android.uikit.features.summary.models.MainParamItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Summary tab row; clicking a tab scrolls the pager to that page. */
private class SummaryTabsContent(
    val pagerState: PagerState,
    val mainParamItem: MainParamItem,
    val tabSwitchScope: CoroutineScope,
) {

    @Composable
    operator fun invoke() {
        // Reading currentPage here makes the row recompose when a swipe changes the page, so the
        // highlight follows swipes too.
        val currentPage = pagerState.currentPage
        val tabs = mainParamItem.tabs

        val onTabClick = remember(tabSwitchScope, pagerState) {
            { page: Int ->
                tabSwitchScope.launch {
                    pagerState.animateScrollToPage(page)
                }
                Unit
            }
        }

        OSTTabsRow(
            selectedTabId = currentPage,
            tabs = tabs,
            onTabClick = onTabClick,
        )
    }
}
