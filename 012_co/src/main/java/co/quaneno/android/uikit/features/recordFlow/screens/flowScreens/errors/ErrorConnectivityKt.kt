@file:JvmName("ErrorConnectivityKt")

package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

/**
 * Registers the connectivity error route in a navigation graph and renders it with UiKitScreen,
 * using screen data built for the current context. Retry calls onSelection.
 */
fun NavGraphBuilder.connectivityErrorScreen(
    onBackPress: () -> Unit,
    onSelection: () -> Unit
) {
    composable<ErrorConnectivityDestination> {
        // The data is rebuilt on each recomposition because it is not remembered, and it reads the
        // composition's current context.
        val screenData = DataFactory.errorConnectivityScreenData(
            context = LocalContext.current,
            onRetry = onSelection
        )
        UiKitScreen(
            screenData = screenData,
            modifier = Modifier,
            onBackPress = onBackPress
        )
    }
}
