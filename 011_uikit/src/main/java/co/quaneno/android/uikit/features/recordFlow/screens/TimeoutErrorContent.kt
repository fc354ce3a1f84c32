/*
 * Renders the timeout-error step of the walk flow as a navigation destination. It is written as a
 * class implementing the Compose Navigation content function type, so its dependencies arrive
 * through the constructor. The screen is WalkFlowScreen fed by DataFactory.timeoutErrorScreenData,
 * with TimeoutRetryAction on the yes button and TimeoutExitAction on exit. Both actions share one
 * navigator, start destination, view model and toolbar-visibility state. Each sets the toolbar
 * flag to true and then navigates to the start destination. Composing this screen does not change
 * the toolbar itself.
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

internal class TimeoutErrorContent(
    private val resourceProvider: ResourceProvider,
    private val navigator: NavHostController,
    private val startDestination: WalkFlowScreensType,
    private val viewModel: MotionRecorderViewModel,
    private val showToolbar: MutableState<Boolean>
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        WalkFlowScreen(
            screenData = DataFactory.timeoutErrorScreenData(
                resourceProvider,
                onYesClick = TimeoutRetryAction(
                    navigator = navigator,
                    startDestination = startDestination,
                    viewModel = viewModel,
                    showToolbar = showToolbar
                )
            ),
            modifier = Modifier,
            onExit = TimeoutExitAction(
                navigator = navigator,
                startDestination = startDestination,
                viewModel = viewModel,
                showToolbar = showToolbar
            ),
        )
    }

}
