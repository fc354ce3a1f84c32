/*
 * Registers the general error screen in a navigation graph, so that a main selection and a back
 * press both return to the start of the flow.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory

fun NavGraphBuilder.generalErrorScreen(
  secondaryAction:() -> Unit,
  navigateToStart: () -> Unit
) {
  composable<ErrorGeneralDestination> {
    ErrorScreen(
      onSelection = navigateToStart,
      onBackPress = navigateToStart,
      onSecondaryAction = secondaryAction,
      screenDataFactory = remember { DataFactory::generalErrorScreenData }
    )
  }
}
