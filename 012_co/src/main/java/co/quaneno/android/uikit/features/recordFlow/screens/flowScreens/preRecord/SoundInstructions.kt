/*
 * Registers the sound-instructions route in a navigation graph and renders a UiKitScreen whose
 * DataFactory data is built from the current context and primaryAction.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.utils.test

fun NavGraphBuilder.soundInstructionsScreen(
    primaryAction: () -> Unit
) = composable<SoundInstructionsDestination> {
    val context = LocalContext.current
    // Unlike the plain Modifier in the walk-duration screen, this one is built by test with the
    // screen's label.
    val modifier = Modifier.test("Sound instructions screen")

    UiKitScreen(
        data = DataFactory.soundInstructionData(context, primaryAction),
        modifier = modifier
    )
}
