/*
 * No-argument callback that forwards a press to the view model's stopRecording.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

private class StopRecordingAction(
    private val viewModel: MotionRecorderViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.stopRecording()
    }
}
