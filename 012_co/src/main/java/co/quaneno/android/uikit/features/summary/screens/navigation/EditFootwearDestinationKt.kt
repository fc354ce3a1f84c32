/*
 * Registers the footwear editing screen in a navigation graph and draws the shared UiKitScreen
 * with the given data, offset by 40 dp at the top.
 */
@file:JvmName("EditFootwearDestinationKt")

package co.quaneno.android.uikit.features.summary.screens.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

fun NavGraphBuilder.editFootwearDestination(
    screenData: UiKitScreenData,
    onBackPress: () -> Unit
) {
    // The back-stack entry is ignored, so the content comes only from the captured screenData.
    composable<EditFootwearDestination> {
        val modifier = Modifier
            .padding(top = 40.dp)

        UiKitScreen(screenData, modifier, onBackPress = onBackPress)
    }
}
