package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

/**
 * The logo reuses primaryAction, so tapping it does exactly what the primary button does on this
 * screen.
 */
fun NavGraphBuilder.stsPositionErrorScreen(primaryAction: () -> Unit, secondaryAction: () -> Unit) {
    composable<ErrorStsPositionDestination> {
        ErrorScreen(
            primaryActionClick = primaryAction,
            secondaryActionClick = secondaryAction,
            logoClick = primaryAction,
            screenData = remember { DataFactory::stsWrongPositionScreenData },
        )
    }
}
