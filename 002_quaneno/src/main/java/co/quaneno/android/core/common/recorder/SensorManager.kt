package co.quaneno.android.core.common.recorder

import android.hardware.SensorEventListener

/**
 * Registers a recording's listener with the device sensors and removes it again.
 */
interface SensorManager {
    /** Light, pressure and ambient temperature are added only in [sensorEnhancedMode]. */
    fun register(mListener: SensorEventListener, sensorEnhancedMode: Boolean)

    fun unregister(mListener: SensorEventListener)
}
