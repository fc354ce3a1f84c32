package co.quaneno.android.core.common.recorder

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEventListener

class SensorManagerImpl(
    private val context: Context
) : SensorManager {

    private val sensorManager: android.hardware.SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager

    /**
     * A period of 10000 microseconds asks for about 100 events per second from each sensor; a
     * sensor the device lacks is skipped.
     */
    override fun register(mListener: SensorEventListener, sensorEnhancedMode: Boolean) {
        val types = mutableListOf(
            Sensor.TYPE_LINEAR_ACCELERATION,
            Sensor.TYPE_GAME_ROTATION_VECTOR,
            Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_MAGNETIC_FIELD,
        )
        if (sensorEnhancedMode) {
            types += listOf(Sensor.TYPE_PRESSURE, Sensor.TYPE_LIGHT, Sensor.TYPE_AMBIENT_TEMPERATURE)
        }
        types.forEach { type ->
            sensorManager.getDefaultSensor(type)?.also { sensorManager.registerListener(mListener, it, 10000) }
        }
        // The step counter uses the platform's normal delay instead of the fixed period.
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.also {
                sensorManager.registerListener(mListener, it, android.hardware.SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    /** Without a sensor argument the listener is removed from every sensor it was on. */
    override fun unregister(mListener: SensorEventListener) {
        sensorManager.unregisterListener(mListener)
    }
}
