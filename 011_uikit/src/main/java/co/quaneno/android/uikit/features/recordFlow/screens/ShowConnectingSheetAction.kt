/*
 * Yes-button callback for the connectivity-error screen, which starts ConnectingJob in the
 * supplied coroutine scope.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.runtime.MutableState
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShowConnectingSheetAction(
    private val scope: CoroutineScope,
    private val viewModel: MotionRecorderViewModel,
    private val showConnectingSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so the click handler never blocks. Each click starts a separate
        // coroutine, which is cancelled along with the scope.
        scope.launch(
            block = ConnectingJob(
                viewModel = viewModel,
                showConnectingSheet = showConnectingSheet
            )
        )
    }
}
