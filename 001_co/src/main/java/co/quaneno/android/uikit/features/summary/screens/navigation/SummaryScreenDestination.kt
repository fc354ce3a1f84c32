/*
 * Adds the summary screen to a navigation graph as a route keyed by a type and draws Summary
 * full-size over the palette's neutral background. Every state value and callback is forwarded
 * unchanged, captured by the route's lambda when the graph is built.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.features.summary.screens.Summary
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * Optional inputs default to null or a no-op, so callers may omit the partial state, the actions
 * and the tab callback; onHallwayEdit has no default.
 */
public fun NavGraphBuilder.summaryScreen(
    insightsScreenState: SummaryListState,
    gaitLabScreenState: SummaryListState,
    partialScreenState: SummaryListState? = null,
    toolBarData: ToolBarData,
    action: SummaryAction? = null,
    secondaryAction: (() -> Unit)? = null,
    mainParamItem: MainParamItem?,
    isLoading: Boolean,
    hallwayLengthText: String?,
    onHallwayEdit: () -> Unit,
    onGaitTabSelected: () -> Unit = {},
    onEditSts: (() -> Unit)? = null,
){
    // The route key is the SummaryScreenDestination type, so navigating to that type shows this
    // screen.
    composable<SummaryScreenDestination> {
        // LocalPalette.current is read here, so the background follows the palette provided above
        // the graph.
        Summary(
            modifier = Modifier
                .fillMaxSize()
                .background(LocalPalette.current.neutral.m3),
            insightsScreenState = insightsScreenState,
            gaitLabScreenState = gaitLabScreenState,
            partialScreenState = partialScreenState,
            mainParamItem = mainParamItem,
            toolBarData = toolBarData,
            action = action,
            secondaryAction = secondaryAction,
            isLoading = isLoading,
            hallwayLengthText = hallwayLengthText,
            onHallwayEdit = onHallwayEdit,
            onGaitTabSelected = onGaitTabSelected,
            onEditSts = onEditSts,
        )
    }
}
