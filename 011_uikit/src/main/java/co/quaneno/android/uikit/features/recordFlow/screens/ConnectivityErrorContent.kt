/*
 * Renders the connectivity-error step of the walk flow as a navigation destination. The class
 * implements the Compose Navigation content function type, so its dependencies arrive through the
 * constructor instead of a closure. Each composition updates the shared toolbar state and then
 * draws WalkFlowScreen from DataFactory data. That data's yes button runs
 * ShowConnectingSheetAction, and exit calls onExit directly.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.utils.ResourceProvider
import kotlinx.coroutines.CoroutineScope

internal class ConnectivityErrorContent(
    private val toolbar: MutableState<ToolBarData>,
    private val onExit: () -> Unit,
    private val resourceProvider: ResourceProvider,
    private val showToolbar: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: MotionRecorderViewModel,
    private val showConnectingSheet: MutableState<Boolean>,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    /**
     * The AnimatedContentScope receiver of the function type becomes the first parameter of
     * invoke, ahead of the back stack entry.
     */
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The toolbar state is shared with the host, so it is set again on every composition
        // before the screen body is drawn.
        adjustToolBar(toolbar = toolbar, title = "", onExit = onExit)

        setShowToolbar(showToolbar = showToolbar, value = true)

        WalkFlowScreen(
            screenData = DataFactory.errorConnectivityScreenData(
                resourceProvider,
                onYesClick = ShowConnectingSheetAction(
                    scope = scope,
                    viewModel = viewModel,
                    showConnectingSheet = showConnectingSheet
                )
            ),
            modifier = Modifier,
            onExit = onExit,
        )
    }

}
