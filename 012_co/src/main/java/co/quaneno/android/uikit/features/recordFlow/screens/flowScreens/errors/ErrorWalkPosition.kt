/*
 * Registers the walk-position error route in a navigation graph, drawing the shared ErrorScreen
 * with content from DataFactory::walkPositionErrorScreenData.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

internal fun NavGraphBuilder.walkPositionErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
) = composable<ErrorWalkPositionDestination> {
    // The same start callback fills both of the first two parameters. remember keeps one function
    // reference across recompositions.
    ErrorScreen(
        navigateToStart,
        navigateToStart,
        secondaryAction,
        remember { DataFactory::walkPositionErrorScreenData },
    )
}
