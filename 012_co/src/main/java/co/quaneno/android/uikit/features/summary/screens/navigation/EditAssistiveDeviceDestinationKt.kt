/*
 * Adds the assistive-device editing screen to a navigation graph. UiKitScreen shows the screen
 * data passed in by the caller below a 40 dp top padding and sends back presses to onBackPress.
 * The route has no arguments, so no typeMap is needed.
 */
@file:JvmName("EditAssistiveDeviceDestinationKt")

package co.quaneno.android.uikit.features.summary.screens.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

fun NavGraphBuilder.editAssistiveDeviceScreen(
    screenData: UiKitScreenData,
    onBackPress: () -> Unit
) {
    composable<EditAssistiveDeviceDestination> {
        UiKitScreen(screenData = screenData, onBackPress = onBackPress, modifier = Modifier.padding(top = 40.dp))
    }
}
