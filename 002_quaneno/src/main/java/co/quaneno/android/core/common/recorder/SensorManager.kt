package co.quaneno.android.core.common.recorder

import android.hardware.SensorEventListener

/** Registers and unregisters the recording sensor listener. */
interface SensorManager {
    /** Enhanced mode adds pressure, light and ambient temperature where the device has them. */
    fun register(listener: SensorEventListener, sensorEnhancedMode: Boolean)

    fun unregister(listener: SensorEventListener)
}
