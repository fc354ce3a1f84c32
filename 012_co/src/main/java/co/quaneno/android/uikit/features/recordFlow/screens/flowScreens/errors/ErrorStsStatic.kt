package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

/**
 * Primary button and back both return to the start; only secondaryAction gives this screen a
 * different way out.
 */
fun NavGraphBuilder.stsStaticErrorScreen(secondaryAction: () -> Unit, navigateToStart: () -> Unit) {
    composable<ErrorStaticStsDestination> {
        ErrorScreen(
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            onBackPress = navigateToStart, // Navigate to start on back press
            screenDataFactory = remember { DataFactory::stsStaticErrorScreenData },
        )
    }
}
