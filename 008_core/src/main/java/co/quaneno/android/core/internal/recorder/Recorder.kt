/*
 * Defines the recorder contract: callers watch state and live step count through the flows, may
 * prepare first, then start, stop and reset, and use context and markers only during a recording.
 */
package co.quaneno.android.core.internal.recorder

import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.external.models.recording.OSTRecorderState
import kotlinx.coroutines.flow.StateFlow

internal interface Recorder {
    val recorderState: StateFlow<OSTRecorderState>
    val stepsCount: StateFlow<Int>

    fun initialize()
    suspend fun prepareForRecording(activityType: OSTActivityType): Boolean
    /**
     * The default duration is 2,700,000 ms, which is 45 minutes.
     */
    suspend fun start(recordingSession: OSTRecordingSession, duration: Long = 45 * 60 * 1000L)
    suspend fun stop()
    fun reset()
    fun getActiveContext(): OSTRecordingSession
    fun addMarker(marker: String)
}
