/*
 * Adds the ErrorStaticTugDestination route to the navigation graph, where it shows ErrorScreen
 * with the tug-static error data and the caller's two actions.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

fun NavGraphBuilder.tugStaticErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
) {
    composable<ErrorStaticTugDestination>
    {
        // remember keeps the reference DataFactory::tugStaticErrorScreenData across
        // recompositions, not a value computed from it.
        val screenData = remember { DataFactory::tugStaticErrorScreenData }
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenData,
        )
    }
}
