/*
 * Adds the level-of-assistance editing destination to a navigation graph, showing UiKitScreen with
 * the captured screen data, 40 dp of top padding and the caller's back handler.
 */
@file:JvmName("EditLevelOfAssistanceDestinationKt")

package co.quaneno.android.uikit.features.summary.screens.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

fun NavGraphBuilder.editLevelOfAssistanceScreen(
    screenData: UiKitScreenData,
    onBackPress: () -> Unit
) {
    // The route is matched by its type, and the entry's own arguments are not used.
    composable<EditLevelOfAssistanceDestination> {
        val modifier = Modifier
            .padding(top = 40.dp)

        UiKitScreen(screenData, modifier, onBackPress = onBackPress)
    }
}
