/*
 * Plays recording instructions at their scheduled offsets, measured from when play() starts. Each
 * cue waits out its remaining offset, stops any audio or speech still running, plays through the
 * view model, and adds the instruction's marker to the recording if it has one.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import android.util.Log

import co.quaneno.android.uikit.features.recordFlow.screens.instructions.OSTRecordingInstruction

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

internal class InstructionPlayback(
    private val viewModel: MotionRecorderViewModel,
    private val instructionsQueue: List<OSTRecordingInstruction>
) {
    suspend fun play() {
        try {
            val playbackStartedAtMillis = System.currentTimeMillis()
            instructionsQueue.forEach { instruction ->
                val delayMillis = instruction.startTimeMillis - (System.currentTimeMillis() - playbackStartedAtMillis)
                if (delayMillis > 0L) {
                    delay(delayMillis)
                }
                viewModel.audioPlayer.stopCurrentAudio()
                viewModel.ttsPlayer.stopCurrentSpeech()
                viewModel.playRecordingCue(instruction)
                // Mark this cue in the recording, if the instruction carries a marker
                instruction.marker?.let { marker ->
                    viewModel.recordingService?.addMarker(marker)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is logged and rethrown so the caller's job still ends.
            e.printStackTrace()
            Log.e(MotionRecorderViewModel.TAG, "CancellationException on TTS job", e)
            throw e
        }
    }
}
