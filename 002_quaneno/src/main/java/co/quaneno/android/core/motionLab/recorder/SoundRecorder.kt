package co.quaneno.android.core.motionLab.recorder

import co.quaneno.android.core.OSTActivityType

/** The microphone recording taken along a dual-task walk. */
interface SoundRecorder {
    fun checkPermission(): Boolean

    fun startRecording(uuid: String)

    /** Returns the recorded file's path, or null when the type records no audio. */
    suspend fun stopRecording(type: OSTActivityType): String?
}
