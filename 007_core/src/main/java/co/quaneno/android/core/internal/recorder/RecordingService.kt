/*
 * Declares a recorder whose progress is published as a StateFlow of RecorderState; start and
 * blockingRun take a session and a timeout that defaults to 3,600,000 ms, one hour.
 */
package co.quaneno.android.core.internal.recorder

import androidx.annotation.Keep
import kotlinx.coroutines.flow.StateFlow

internal interface RecordingService {
    @Keep
    enum class RecorderState {
        INITIALIZED,
        RECORDING,
        FINALIZING,
        DONE
    }

    val recorderState: StateFlow<RecorderState>

    val activeContext: RecordingSession

    fun initialize()

    suspend fun start(
        recordingSession: RecordingSession,
        timeout: Long = 3_600_000L
    )

    suspend fun stop()

    suspend fun blockingRun(
        recordingSession: RecordingSession,
        timeout: Long = 3_600_000L
    )
}
