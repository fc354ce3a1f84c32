package co.quaneno.android.core.common.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

/** Motion analysis needs a gyroscope: the SDK refuses to initialize on a device without one. */
class GyroCheck(private val context: Context) {
    fun hasGyroscope(): Boolean =
        (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null
}
