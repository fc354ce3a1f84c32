/*
 * Adds the timeout error route to a navigation graph. Its screen data is built by DataFactory from
 * the current Android context, then shown through UiKitScreen.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

fun NavGraphBuilder.timeOutErrorScreen(navigateToStart: () -> Unit) {
    composable<ErrorTimeOutDestination> {
        val context = LocalContext.current
        // The caller's navigateToStart callback goes both into the built data and straight to
        // UiKitScreen below, so both routes back to the start run the same action.
        val data = DataFactory.timeoutErrorScreenData(
            context = context,
            navigateToStart = navigateToStart
        )
        UiKitScreen(uiState = data, modifier = Modifier, navigateToStart = navigateToStart)
    }
}
