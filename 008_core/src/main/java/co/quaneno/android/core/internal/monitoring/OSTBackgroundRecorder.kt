package co.quaneno.android.core.internal.monitoring

import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.recording.OSTRecorderState
import kotlinx.coroutines.flow.StateFlow

interface OSTBackgroundRecorder {
    fun initialize()
    /**
     * The default of 60 * 60 * 1000 = 3,600,000 is one hour when read as milliseconds.
     */
    suspend fun blockingRun(recordingSession: OSTRecordingSession, timeout: Long = 60 * 60 * 1000L)
    val recorderState: StateFlow<OSTRecorderState>

    /**
     * Checks if the recorder is stuck and resets its state.
     *
     * @return `true` if the state was reset, `false` otherwise.
     */
    fun checkAndResetStuckState(): Boolean
}
