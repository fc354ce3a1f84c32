package co.quaneno.android.core.internal.utils

import co.quaneno.android.core.OSTActivityType

/**
 * Provides audio recording functionality for SDK.
 */
internal interface SoundRecorder {
    
    /**
     * Checks if microphone permission is granted.
     */
    fun checkPermission(): Boolean

    /**
     * Starts audio recording for the given measurement.
     * 
     * @param uuid Measurement UUID
     */
    fun startRecording(uuid: String)

    /**
     * Stops the active recording for the given activity type.
     * 
     * @param type The activity type of the recording
     */
    suspend fun stopRecording(type: OSTActivityType): String?
}
