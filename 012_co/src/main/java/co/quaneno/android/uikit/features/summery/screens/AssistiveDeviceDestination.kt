/*
 * Shows the assistive-device picker as a navigation destination and writes the user's choice back
 * into shared state. The options come from DataFactory.selectAssistiveDevice. Picking one stores
 * it in assistiveDeviceState and pops the back stack, so the screen below reads the new device.
 * Going back also pops, but leaves the state unchanged.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.core.external.models.measurement.OSTAssistiveDevice
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.utils.ResourceProvider

/**
 * Implements the composable function type, so an instance can be passed wherever composable
 * content taking an AnimatedContentScope and a NavBackStackEntry is expected.
 */
class AssistiveDeviceDestination(private val resourceProvider: ResourceProvider, private val navigator: NavHostController, private val assistiveDeviceState: MutableState<OSTAssistiveDevice>): @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val topPadding = 40.dp
        WalkFlowScreen(modifier = Modifier.padding(top = topPadding),
            optionsScreenState = DataFactory.selectAssistiveDevice(resourceProvider = resourceProvider,
                onAssistiveDeviceSelected = { selectedAssistiveDevice ->
                    assistiveDeviceState.value = selectedAssistiveDevice
                    navigator.popBackStack()
                }
            ),
            onBack = {
                navigator.popBackStack()
            }
        )
    }
}
