@file:JvmName("ErrorCurvyKt")

package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

/**
 * Registers the curvy error route and renders ErrorScreen with data from
 * DataFactory.errorCurvyScreenData.
 */
fun NavGraphBuilder.curvyErrorScreen(
    secondaryAction: () -> Unit,
    primaryAction: () -> Unit
) {
    composable<ErrorCurvyDestination> {
        ErrorScreen(
            onSelection = primaryAction,
            onBackPress = primaryAction,
            onSecondaryAction = secondaryAction,
            screenDataFactory = remember { DataFactory::errorCurvyScreenData }
        )
    }
}
