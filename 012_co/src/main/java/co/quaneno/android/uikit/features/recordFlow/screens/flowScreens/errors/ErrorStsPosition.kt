package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

/**
 * Back reuses primaryAction, so pressing it does exactly what the primary button does on this
 * screen.
 */
fun NavGraphBuilder.stsPositionErrorScreen(primaryAction: () -> Unit, secondaryAction: () -> Unit) {
    composable<ErrorStsPositionDestination> {
        ErrorScreen(
            onSelection = primaryAction,
            onSecondaryAction = secondaryAction,
            onBackPress = primaryAction,
            screenDataFactory = remember { DataFactory::stsWrongPositionScreenData },
        )
    }
}
