/*
 * Registers the summary destination in a navigation graph and passes every state, label and
 * callback unchanged to the Summary composable. It adds only a full-size layout with the theme's
 * neutral background. All values are captured when the graph is built, so the screen shows them
 * rather than anything stored in the back-stack entry.
 */
@file:JvmName("SummaryScreenDestinationKt")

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
import co.quaneno.android.uikit.ui.theme.localPalette

/**
 * partialScreenState, action and secondaryAction default to null, so callers may leave them out,
 * while the other nullable values must be passed explicitly, even when null.
 */
fun NavGraphBuilder.summaryScreen(
    insightsScreenState: SummaryListState,
    gaitLabScreenState: SummaryListState,
    partialScreenState: SummaryListState? = null,
    toolBarData: ToolBarData,
    action: SummaryAction? = null,
    secondaryAction: (() -> Unit)? = null,
    mainParamItem: MainParamItem?,
    isLoading: Boolean,
    hallwayLengthText: String?,
    hallwayWarningText: String?,
    onHallwayEdit: () -> Unit
) {
    composable<SummaryScreenDestination> {
        val modifier = Modifier
            .fillMaxSize()

        // The background colour is read from the current theme palette during composition.
        Summary(
            modifier.background(localPalette.current.neutral.m3),
            insightsScreenState = insightsScreenState,
            gaitLabScreenState = gaitLabScreenState,
            partialScreenState = partialScreenState,
            mainParamItem = mainParamItem,
            toolBarData = toolBarData,
            action = action,
            secondaryAction = secondaryAction,
            isLoading = isLoading,
            hallwayLengthText = hallwayLengthText,
            hallwayWarningText = hallwayWarningText,
            onHallwayEdit = onHallwayEdit
        )
    }
}
