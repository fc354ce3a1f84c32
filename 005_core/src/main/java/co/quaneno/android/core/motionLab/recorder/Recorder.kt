/*
 * Declares a sensor recorder whose state, step count and current session uuid are observable as
 * StateFlows. It has a Boolean prepareForRecording step alongside start, which takes a session and
 * a duration in milliseconds, and stop.
 */
package co.quaneno.android.core.motionLab.recorder

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTRecorderState
import kotlinx.coroutines.flow.StateFlow

interface Recorder {
    val recorderState: StateFlow<OSTRecorderState>
    val stepsCount: StateFlow<Int>
    val currentSessionUuid: StateFlow<String?>

    fun initialize()

    suspend fun prepareForRecording(activityType: OSTActivityType): Boolean

    suspend fun start(
        recordingSession: InappRecordingSession,
        durationMillis: Long,
    )

    suspend fun stop()

    fun reset()

    val activeContext: InappRecordingSession

    fun addMarker(marker: String)
}
