/*
 * Returns true only when the recording service's analyser state is Idle; a missing service or
 * state gives false.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import co.quaneno.android.core.motionLab.OSTAnalyserState

internal class IdleAnalyserCheck(private val viewModel: MotionRecorderViewModel) {
    operator fun invoke(parking: Boolean): Boolean = viewModel.recordingService?.analyserState?.value == OSTAnalyserState.Idle
}
