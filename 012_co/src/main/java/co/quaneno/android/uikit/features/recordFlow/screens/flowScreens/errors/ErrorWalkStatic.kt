/*
 * Registers the static-walk error route, keyed by ErrorStaticWalkDestination, drawing ErrorScreen
 * with content from DataFactory::walkStaticErrorScreenData.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

internal fun NavGraphBuilder.walkStaticErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
) = composable<ErrorStaticWalkDestination> {
    // Like the walk-position screen, navigateToStart is passed twice, and remember keeps one
    // function reference across recompositions.
    ErrorScreen(
        navigateToStart,
        navigateToStart,
        secondaryAction,
        remember { DataFactory::walkStaticErrorScreenData },
    )
}
