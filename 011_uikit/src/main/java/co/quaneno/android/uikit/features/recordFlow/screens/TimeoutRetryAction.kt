/*
 * Yes-button callback for the timeout-error screen, which restarts the walk flow from its start
 * destination.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.navigation.WalkFlowScreensType

internal class TimeoutRetryAction(
    private val navigator: NavHostController,
    private val startDestination: WalkFlowScreensType,
    private val viewModel: MotionRecorderViewModel,
    private val showToolbar: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Visibility is restored first and navigation follows, the same order the exit action
        // uses; navigateToStart receives the view model along with the navigator.
        setShowToolbar(showToolbar = showToolbar, value = true)
        navigateToStart(
            navigator = navigator,
            startDestination = startDestination,
            viewModel = viewModel
        )
    }
}
