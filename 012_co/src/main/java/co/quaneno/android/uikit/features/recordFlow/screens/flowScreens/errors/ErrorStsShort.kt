/*
 * Registers the ErrorStsShortDestination route in a navigation graph and renders ErrorScreen with
 * content from DataFactory. The primary button and back both call navigateToStart, so
 * secondaryAction is the only other exit.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

fun NavGraphBuilder.stsShortErrorScreen(secondaryAction: () -> Unit, navigateToStart: () -> Unit) {
    composable<ErrorStsShortDestination> {
        // The factory is wrapped in remember, so recompositions reuse the same function reference.
        ErrorScreen(
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            onBackPress = navigateToStart, // Navigate to start on back press
            screenDataFactory = remember { DataFactory::stsShortErrorScreenData },
        )
    }
}
