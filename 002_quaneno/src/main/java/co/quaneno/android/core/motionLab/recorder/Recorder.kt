/*
 * Defines a recorder whose state, step count, current session uuid and recording window are each
 * exposed as a StateFlow. start takes an InappRecordingSession and a duration in milliseconds, and
 * rescheduleAutoStop also takes milliseconds.
 */
package co.quaneno.android.core.motionLab.recorder

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTRecorderState
import co.quaneno.android.core.motionLab.OSTRecordingWindow
import kotlinx.coroutines.flow.StateFlow

internal interface Recorder {
    val recorderState: StateFlow<OSTRecorderState>
    val stepsCount: StateFlow<Int>
    val currentSessionUuid: StateFlow<String?>
    val currentRecordingWindow: StateFlow<OSTRecordingWindow?>

    fun initialize()

    suspend fun prepareForRecording(activityType: OSTActivityType): Boolean

    suspend fun start(
        recordingSession: InappRecordingSession,
        durationMillis: Long
    )

    fun rescheduleAutoStop(durationMillis: Long)

    suspend fun stop()
    fun reset()

    fun getActiveContext(): InappRecordingSession

    fun addMarker(marker: String)
}
