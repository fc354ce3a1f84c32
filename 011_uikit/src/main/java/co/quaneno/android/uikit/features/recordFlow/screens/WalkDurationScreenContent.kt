/*
 * Renders the walk-duration selection step of the walk flow. The composable invoke builds the
 * screen data through DataFactory from the resource provider, passes it to the WalkFlowScreen
 * composable, and wires in a WalkDurationSelectionAction. This step differs from the other flow
 * screens because it also holds the motion recorder view model.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.navigation.WalkFlowScreen
import co.quaneno.android.uikit.utils.ResourceProvider

/**
 * The view model is passed only to the action; the screen data itself takes just the resource
 * provider.
 */
internal class WalkDurationScreenContent(
    private val resourceProvider: ResourceProvider,
    private val viewModel: MotionRecorderViewModel,
    private val navigator: NavHostController,
    private val flowScreens: List<WalkFlowScreen>
) {
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        WalkFlowScreen(
            data = DataFactory.walkDurationSelectionScreenData(
                resourceProvider = resourceProvider,
                action = WalkDurationSelectionAction(
                    viewModel,
                    navigator,
                    flowScreens
                )
            ),
            modifier = Modifier
        )
    }
}
