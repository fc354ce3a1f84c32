/*
 * Registers the placement-choice destination in a navigation graph and renders a UiKitScreen whose
 * content comes from DataFactory.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

internal fun NavGraphBuilder.choosePlacementScreen(
    primaryAction:  (Int) -> Unit
) = composable<ChoosePlacementDestination> {
    // DataFactory gets the application context rather than the activity context, along with
    // primaryAction unchanged.
    UiKitScreen(
        screenData = DataFactory.choosePlacementScreenData(LocalContext.current.applicationContext, primaryAction),
        modifier = Modifier
    )
}
