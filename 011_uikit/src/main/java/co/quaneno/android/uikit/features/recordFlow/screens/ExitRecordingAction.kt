package co.quaneno.android.uikit.features.recordFlow.screens

import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel

/**
 * Handles leaving the recording flow.
 *
 * @property viewModel Motion recorder view model responsible for cleanup.
 * @property onExit External callback executed after cleanup completes.
 */
private class ExitRecordingAction(
    private val viewModel: MotionRecorderViewModel,
    private val onExit: () -> Unit
) : Function0<Unit> {
    /**
     * Clears the view model's jobs before exiting the flow.
     */
    override fun invoke() {
        // Cleanup comes first, so onExit runs only after clearJobs() returns.
        viewModel.clearJobs()
        onExit()
    }
}
