package co.quaneno.android.uikit.features.recordFlow.screens

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.uikit.features.recordFlow.ResultHandler
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.recordFlow.screens.recording.RecordingScreen
import kotlin.jvm.functions.Function4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the main recording screen inside the navigation host.
 *
 * @property viewModel Motion recorder view model passed to the screen.
 * @property showToolbar Flag updated when the toolbar should visibly toggle.
 * @property coroutineScope Scope used to hide modal UI from outside composition.
 * @property navigator Navigation stack driving route transitions.
 * @property onMeasurementResult Callback receiving the measurement result.
 * @property bottomSheetState Modal sheet controller toggled externally.
 * @property showConnectingSheet Visibility flag reset when a result or an error arrives.
 * @property context Android context used for dialogs.
 * @property onExit Callback invoked after exiting the recorder.
 * @property networkStatus Live connectivity indicator used for error handling.
 */
private class RecordingDestination(
    private val viewModel: MotionRecorderViewModel,
    private val showToolbar: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val navigator: NavHostController,
    private val onMeasurementResult: (OSTMotionMeasurement) -> Int?,
    private val bottomSheetState: SheetState,
    private val showConnectingSheet: MutableState<Boolean>,
    private val context: Context,
    private val onExit: () -> Unit,
    private val networkStatus: State<Boolean>
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int?, Unit> {
    /**
     * Builds the recording route content along with the callbacks it relies on.
     */
    @Composable
    override fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        currentComposer: Composer?,
        changed: Int?
    ) {
        // Both onResult and onError hide the sheet in a launched coroutine, so ResultHandler
        // navigates at once without waiting for the hide animation.
        RecordingScreen(
            modifier = Modifier,
            actions = viewModel,
            onResult = {
                coroutineScope.launch {
                    // hide() suspends until the sheet is hidden; if this coroutine is cancelled
                    // first, the flag below stays set.
                    bottomSheetState.hide()
                    // Cleared only after hide() returns, so the sheet animates out before it is
                    // dropped.
                    showConnectingSheet.value = false
                }
                ResultHandler.handleMeasurementResult(it, navigator, onMeasurementResult)
            },
            onCancel = {
                showExitConfirmationDialog(context) {
                    // The toolbar hidden through onHideToolbar is shown again before leaving.
                    showToolbar.value = true
                    viewModel.clearJobs()
                    // popBackStack() returns false when there is nothing to pop; the recorder then
                    // leaves through onExit instead.
                    if (navigator.popBackStack().not()) {
                        onExit()
                    }
                }
            },
            onHideToolbar = remember(showToolbar) { { showToolbar.value = false } },
            onError = { error ->
                coroutineScope.launch {
                    // Same hide-then-reset order as onResult; networkStatus.value is read once,
                    // when the error arrives.
                    bottomSheetState.hide()
                    showConnectingSheet.value = false
                }
                ResultHandler.onAnalyseError(error, navigator, networkStatus.value)
            }
        )
    }
}
