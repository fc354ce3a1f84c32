/*
 * Registers the walk-duration selection route in a navigation graph and renders a UiKitScreen from
 * DataFactory data, built from the current context, the recording limit and the Int callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

fun NavGraphBuilder.selectWalkDurationScreen(
    recordingLimit: String,
    onPrimaryAction: (Int) -> Unit
) = composable<SelectWalkDurationDestination> {
    // LocalContext can only be read during composition, so it is fetched inside the destination
    // lambda.
    val context = LocalContext.current

    UiKitScreen(
        data = DataFactory.walkDurationSelectionScreenData(
            context,
            recordingLimit,
            onPrimaryAction
        ),
        modifier = Modifier
    )
}
