/*
 * Contract that BackgroundManager drives: it reads recorderState, then calls initialize and
 * suspends in blockingRun for one RecordingSession, limited by a millisecond timeout that defaults
 * to one hour.
 */
package co.quaneno.android.core.internal.monitoring

import androidx.annotation.Keep

import co.quaneno.android.core.internal.recorder.RecordingSession

import kotlinx.coroutines.flow.StateFlow

internal interface BgRecordingService {
    @Keep
    enum class RecorderState {
        INITIALIZED,
        RECORDING,
        FINALIZING,
        DONE
    }

    fun initialize()
    suspend fun blockingRun(
        recordingSession: RecordingSession,
        @Suppress("SameParameterValue") timeout: Long = 1000L * 60 * 60
    )
    val recorderState: StateFlow<RecorderState>
}
