/*
 * Attaches one listener to the linear acceleration, game rotation vector, gyroscope and pressure
 * sensors at a 10 ms sampling period. It also attaches the step counter when the device declares
 * that feature, and later detaches the listener from all of them in a single call. Both functions
 * look up the SensorManager afresh, so callers must pass the same listener instance to each.
 */
package co.quaneno.android.core.internal.recorder

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager

internal object Sensors {

    fun register(appContext: Context, mListener: SensorEventListener) {
        val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val mSensorType = Sensor.TYPE_LINEAR_ACCELERATION
        // getDefaultSensor gives null when the device lacks that sensor; registration then fails,
        // and its boolean result is ignored here.
        val mSensor = sensorManager.getDefaultSensor(mSensorType)
        // The period is in microseconds: 10000 µs is 10 ms, about 100 events per second per
        // sensor, which the system treats as a hint.
        val sensorSpeedMicro = 10000
        sensorManager.registerListener(mListener, mSensor, sensorSpeedMicro)

        val rotationSensorType = Sensor.TYPE_GAME_ROTATION_VECTOR
        val rotationSensor = sensorManager.getDefaultSensor(rotationSensorType)
        sensorManager.registerListener(mListener, rotationSensor, sensorSpeedMicro)

        val gyroSensorType = Sensor.TYPE_GYROSCOPE
        val gyroSensor = sensorManager.getDefaultSensor(gyroSensorType)
        sensorManager.registerListener(mListener, gyroSensor, sensorSpeedMicro)

        val altitudeSensorType = Sensor.TYPE_PRESSURE
        val altitudeSensor = sensorManager.getDefaultSensor(altitudeSensorType)
        sensorManager.registerListener(mListener, altitudeSensor, sensorSpeedMicro)

        // The step counter is registered only when the package manager reports the feature, and at
        // the normal delay rather than 10 ms.
        val hasStepCounter =
                appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
        if (hasStepCounter) {
            val stepSensorType = Sensor.TYPE_STEP_COUNTER
            val stepSensor = sensorManager.getDefaultSensor(stepSensorType)
            sensorManager.registerListener(mListener, stepSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun unregister(appContext: Context, mListener: SensorEventListener) {
        val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // With no sensor argument, this removes the listener from every sensor it was registered
        // on, the step counter included.
        sensorManager.unregisterListener(mListener)
    }
}
