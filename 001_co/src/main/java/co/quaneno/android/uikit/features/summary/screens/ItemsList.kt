/*
 * Picks what one summary tab shows from its SummaryListState. A success state shows its items, an
 * error state shows the empty state built from the error's data, a partial result shows its own
 * screen, and either loading state shows a shimmer placeholder.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import co.quaneno.android.uikit.features.summary.collapsibleUtils.ToolbarState
import co.quaneno.android.uikit.features.summary.components.SummaryItemsList
import co.quaneno.android.uikit.features.summary.components.SummaryShimmer
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import kotlinx.coroutines.CoroutineScope

/** One tab's list: its items, a shimmer while loading, or the empty state of an error. */
@Composable
fun ItemsList(
    state: SummaryListState,
    toolbarState: ToolbarState,
    scope: CoroutineScope,
    listState: LazyListState,
    showSheet: (@Composable () -> Unit) -> Unit,
) {
    // Both Success states render through SummaryItemsList. showSheet is passed as onTugInfoClick,
    // so tapping an item's info hands a sheet's content to the caller to display. The error
    // branches pass the same listState to EmptyState.
    when (state) {
        is SummaryListState.Insights.Success -> SummaryItemsList(state.items, listState = listState, onTugInfoClick = showSheet)
        is SummaryListState.GaitLab.Success -> SummaryItemsList(state.items, listState = listState, onTugInfoClick = showSheet)
        is SummaryListState.Insights.Error -> EmptyState(state.data, listState)
        is SummaryListState.GaitLab.Error -> EmptyState(state.data, listState)
        is SummaryListState.Partial.Success -> PartialSummaryScreen(partialScreenState = state)
        // The Insights and GaitLab loading states are objects, so they are matched by equality
        // rather than by an `is` check.
        SummaryListState.Insights.Loading, SummaryListState.GaitLab.Loading -> SummaryShimmer()
    }
}
