package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

fun NavGraphBuilder.walkNonRepetitiveErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
) {
    composable<ErrorWalkNonRepetitiveDestination>
    {
        val screenData = remember { DataFactory::walkNonRepetitiveMovementScreenData }
        // Back and the main button both lead back to start; the caller-supplied secondaryAction is
        // what the secondary button runs.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenData,
        )
    }
}
