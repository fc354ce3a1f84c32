/*
 * Registers the destination for a walk that is too short, showing ErrorScreen; both back press and
 * selection return to the start, and the secondary action runs the caller's callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.uikit.data.DataFactory

fun NavGraphBuilder.walkShortErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit
) {
    composable<ErrorWalkShortDestination> {
        // The factory reference is wrapped in remember so it stays the same object across
        // recompositions.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenDataFactory = remember { DataFactory::walkShortErrorScreenData }
        )
    }
}
