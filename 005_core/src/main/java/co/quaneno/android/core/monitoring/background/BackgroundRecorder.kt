/*
 * Describes a recorder that exposes its state as a StateFlow and runs one session in a suspending
 * call, with a default timeout of 3,600,000 ms and no immediate sync.
 */
package co.quaneno.android.core.monitoring.background

import kotlinx.coroutines.flow.StateFlow

interface BackgroundRecorder {
    val recorderState: StateFlow<BackgroundRecorderState>
    fun initialize()
    suspend fun blockingRun(
        recordingSession: BgRecordingSession,
        timeout: Long = 3_600_000,
        immediateSync: Boolean = false,
    )
}
