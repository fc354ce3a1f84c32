/*
 * Adds the tug position error route to a navigation graph and hands layout to ErrorScreen, which
 * builds its content through the DataFactory function reference.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

fun NavGraphBuilder.tugPositionErrorScreen(primaryAction: () -> Unit, secondaryAction: () -> Unit) {
    composable<ErrorTugPositionDestination> {
        // Back press and selection both run primaryAction, so going back acts the same as a
        // selection. Only the secondary action runs secondaryAction.
        ErrorScreen(
            onBackPress = primaryAction,
            onSelection = primaryAction,
            onSecondaryAction = secondaryAction,
            screenDataFactory = DataFactory::tugPositionErrorScreenData
        )
    }
}
