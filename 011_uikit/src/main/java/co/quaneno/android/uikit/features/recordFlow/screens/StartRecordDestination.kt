/*
 * Shows the start-record step through the generic WalkFlowScreen, using data built by
 * DataFactory.startRecordData. Next goes to the screen that follows START_RECORD in flowScreens.
 * Help sets a shared sheet flag, the play control passes an audio resource id to the view model,
 * and back pops the navigation stack.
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
import co.quaneno.android.uikit.navigation.WalkFlowScreen as WalkFlowScreenType
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.navigation.findNext
import co.quaneno.android.uikit.utils.ResourceProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The class keeps the navigator, the sheet flag and the view model, so invoke takes only the
 * navigation arguments.
 */
private class StartRecordDestination(
    private val resourceProvider: ResourceProvider,
    private val navigator: NavHostController,
    private val flowScreens: List<WalkFlowScreenType>,
    private val coroutineScope: CoroutineScope,
    private val showInstructionsSheet: MutableState<Boolean>,
    private val viewModel: MotionRecorderViewModel,
) {

    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Routes are enum names. When findNext yields null, navigation falls back to the name of
        // WALK_RECORD, so that route must be registered in the graph.
        WalkFlowScreen(
            flowScreen = DataFactory.startRecordData(
                resourceProvider = resourceProvider,
                onNext = {
                    val nextRoute = WalkFlowScreensType.START_RECORD.findNext(
                        flowScreens
                    )?.name ?: WalkFlowScreensType.WALK_RECORD.name
                    navigator.navigate(nextRoute)
                },
                onHelpClick = {
                    coroutineScope.launch {
                        // The sheet is driven by this shared flag, which is written inside a
                        // coroutine launched on coroutineScope rather than directly in the click
                        // handler.
                        showInstructionsSheet.value = true
                    }
                }
            ),
            settings = Modifier,
            onPlayListenClick = { resId ->
                viewModel.playAudio(resId)
            },
            onBack = {
                navigator.popBackStack()
            }
        )
    }
}
