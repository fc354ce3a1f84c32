/*
 * Renders the device-placement step of the walk flow. When a position is picked, it stores that
 * position on the shared MotionRecorderViewModel and then navigates on. The next route is the name
 * of the screen that findNext returns for CHOOSE_PLACEMENT within flowScreens, and
 * SOUND_INSTRUCTIONS is used when findNext returns null.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.navigation.findNext
import co.quaneno.android.uikit.utils.ResourceProvider

/**
 * flowScreens is the list handed to findNext to choose the route that follows this step.
 */
internal class ChoosePlacementScreenContent(
    private val resourceProvider: ResourceProvider,
    private val viewModel: MotionRecorderViewModel,
    private val navigator: NavHostController,
    private val flowScreens: List<co.quaneno.android.uikit.navigation.WalkFlowScreen>
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        WalkFlowScreen(
            data = DataFactory.choosePlacementScreenData(resourceProvider) { position ->
                viewModel.setDevicePosition(position)
                // The position is set first, so the view model already holds it before the route
                // changes.
                navigator.navigate(
                    findNext(
                        screen = WalkFlowScreensType.CHOOSE_PLACEMENT,
                        screens = flowScreens
                    )?.name ?: WalkFlowScreensType.SOUND_INSTRUCTIONS.name
                )
            },
            modifier = Modifier
        )
    }
}
