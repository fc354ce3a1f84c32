/*
 * Adds the ErrorStaticRomDestination route to a navigation graph and shows ErrorScreen there, with
 * screen data built by DataFactory::romStaticErrorScreenData.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.uikit.data.DataFactory

internal fun NavGraphBuilder.romStaticErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit
) {
    composable<ErrorStaticRomDestination> {
        // Back press and selection both run navigateToStart, so either one leaves the error for
        // the start of the flow; only secondaryAction becomes the secondary action.
        ErrorScreen(
            screenDataFactory = DataFactory::romStaticErrorScreenData,
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
        )
    }
}
