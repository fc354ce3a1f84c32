/*
 * Registers the romPosition error screen in a navigation graph, where a main selection and a back
 * press both run primaryAction and the secondary button runs its own callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

fun NavGraphBuilder.romPositionErrorScreen(
  primaryAction:() -> Unit,
  secondaryAction: () -> Unit
) {
  composable<ErrorRomPositionDestination> {
    ErrorScreen(
      onSelection = primaryAction,
      onBackPress = primaryAction,
      onSecondaryAction = secondaryAction,
      screenDataFactory = remember { DataFactory::romPositionErrorScreenData }
    )
  }
}
