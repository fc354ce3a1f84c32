package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

fun NavGraphBuilder.tugShortErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
) {
    composable<ErrorTugShortDestination>
    {
        val screenData = remember { DataFactory::tugShortScreenData }
        // Back and the main button both navigate to start; the caller's secondaryAction is used only
        // as the secondary button's action.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenData,
        )
    }
}
