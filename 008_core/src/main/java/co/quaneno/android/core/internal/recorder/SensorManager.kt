package co.quaneno.android.core.internal.recorder

import android.hardware.SensorEventListener
import co.quaneno.android.core.external.models.OSTRecordingSession

/**
 * Interface for managing sensor registration and unregistration.
 */
interface SensorManager {

    /**
     * Registers a SensorEventListener to start receiving sensor data.
     *
     * @param mListener The SensorEventListener to register.
     * @param session The recording session configuration.
     */
    fun register(mListener: SensorEventListener, session: OSTRecordingSession)

    /**
     * Unregisters a SensorEventListener to stop receiving sensor data.
     *
     * @param mListener The SensorEventListener to unregister.
     */
    fun unregister(mListener: SensorEventListener)
}
