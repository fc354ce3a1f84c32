package co.quaneno.android.core.common.recorder

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEventListener

class SensorManagerImpl(private val context: Context) : SensorManager {

    private val sensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager

    /** 10000 µs asks for about 100 events per second from each sensor. */
    override fun register(listener: SensorEventListener, sensorEnhancedMode: Boolean) {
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
        // A sensor the device lacks is skipped.
        types.forEach { type ->
            sensorManager.getDefaultSensor(type)?.let { sensorManager.registerListener(listener, it, 10000) }
        }
        // The step counter only with the system feature, at the platform's normal rate.
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let {
                sensorManager.registerListener(listener, it, android.hardware.SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    /** Removes the listener from every sensor it was registered on. */
    override fun unregister(listener: SensorEventListener) {
        sensorManager.unregisterListener(listener)
    }
}
