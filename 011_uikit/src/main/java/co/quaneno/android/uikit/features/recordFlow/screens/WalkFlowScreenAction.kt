/*
 * Gives a callback object that turns the toolbar flag on and then calls navigateToStart with the
 * stored start destination and view model.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.navigation.WalkFlowScreensType

/**
 * Implements () -> Unit, so an instance can be passed wherever a plain lambda callback is
 * expected.
 */
class WalkFlowScreenAction(
    private val navigator: NavHostController,
    private val startDestination: WalkFlowScreensType,
    private val viewModel: MotionRecorderViewModel,
    private val showToolbar: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showToolbar.value = true
        navigator.navigateToStart(startDestination, viewModel)
    }
}
