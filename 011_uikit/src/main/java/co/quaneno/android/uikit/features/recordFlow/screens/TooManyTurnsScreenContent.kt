/*
 * Renders the too-many-turns screen as a walk flow destination. Each composition builds the screen
 * data through DataFactory with a TooManyTurnsAction as its action and a WalkFlowScreenAction as
 * the back handler. Both actions get the same navigator, start destination, view model and toolbar
 * flag that this class holds, so either path shows the toolbar and calls navigateToStart.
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

class TooManyTurnsScreenContent (
    private val resourceProvider: ResourceProvider,
    private val navigator: NavHostController,
    private val startDestination: WalkFlowScreensType,
    private val viewModel: MotionRecorderViewModel,
    private val showToolbar: MutableState<Boolean>
) {

    /**
     * The operator invoke lets an instance be called like a composable function. New action
     * objects are built on every recomposition, because they are created inside this body.
     */
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        WalkFlowScreen(
            data = DataFactory.tooManyTurnsScreenData(
                resourceProvider,
                onAction = TooManyTurnsAction(navigator, startDestination, viewModel, showToolbar)
            ),
            modifier = Modifier,
            onBack = WalkFlowScreenAction(
                navigator, startDestination, viewModel, showToolbar
            )
        )
    }
}
