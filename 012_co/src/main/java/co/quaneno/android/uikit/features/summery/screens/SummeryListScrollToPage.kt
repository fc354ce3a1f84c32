/*
 * Returns a coroutine block that animates the pager to the given page when launched.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope

internal fun SummeryListScrollToPage(pagerState: PagerState, page: Int): suspend CoroutineScope.() -> Unit = {
    pagerState.animateScrollToPage(page)
}
