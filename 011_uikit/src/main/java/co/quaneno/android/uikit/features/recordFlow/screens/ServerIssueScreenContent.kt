/*
 * Shows the server-issue screen of the walk flow and gives its action button and its onBack
 * handler the same exit. That exit makes the toolbar visible again, then calls navigateToStart
 * with the flow's startDestination and view model. showToolbar is mutable state passed in from
 * outside, so writing it here affects whichever composable reads it.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.utils.ResourceProvider

internal class ServerIssueScreenContent(
    private val resourceProvider: ResourceProvider,
    private val navigator: NavHostController,
    private val startDestination: WalkFlowScreensType,
    private val viewModel: MotionRecorderViewModel,
    private val showToolbar: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        WalkFlowScreen(
            data = DataFactory.serverIssueScreenData(resourceProvider) {
                // The toolbar flag is set before navigating, so it is already true when the start
                // destination appears.
                showToolbar.value = true
                navigateToStart(navigator, startDestination, viewModel)
            },
            modifier = Modifier,
            onBack = {
                showToolbar.value = true
                navigateToStart(navigator, startDestination, viewModel)
            }
        )
    }
}
