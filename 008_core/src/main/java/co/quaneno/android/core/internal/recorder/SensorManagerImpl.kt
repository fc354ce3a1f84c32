/*
 * Registers one sensor listener with the Android sensor service for a recording session, and
 * removes it again later. The register method picks sensors in tiers: three always, accelerometer
 * and magnetometer only when the device has them, the step counter only with the system feature,
 * and pressure, light and ambient temperature only in enhanced mode. The unregister method
 * detaches the listener from all of these in one call.
 */
package co.quaneno.android.core.internal.recorder

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEventListener

import co.quaneno.android.core.external.models.OSTRecordingSession

class SensorManagerImpl(
    private val context:Context
) : SensorManager {

    /**
     * The service is fetched once, at construction, and every registration in register goes
     * through it.
     */
    private val sensorManager: android.hardware.SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager

    /**
     * Each period of 10000 microseconds is 10 ms, which asks for about 100 events per second from
     * each sensor. The system takes this as a hint and may deliver events faster or slower.
     */
    override fun register(
        mListener: SensorEventListener,
        session: OSTRecordingSession
    ) {
        // Always register linear acceleration, game rotation vector and gyroscope
        sensorManager.registerListener(
            mListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
            10000  // in mics
        )
        sensorManager.registerListener(
            mListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),
            10000  // in mics
        )
        sensorManager.registerListener(
            mListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
            10000  // in mics
        )

        // Register accelerometer and magnetometer when present
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.also { acc ->
            sensorManager.registerListener(mListener, acc, 10000)
        }
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.also { mag ->
            sensorManager.registerListener(mListener, mag, 10000)
        }

        // Only register step counter when device has the feature
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            // Unlike the other sensors, the step counter uses the platform's normal delay constant
            // instead of a fixed 10000 microsecond period.
            sensorManager.registerListener(
                mListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                android.hardware.SensorManager.SENSOR_DELAY_NORMAL
            )
        }

        // The session flag adds up to three more sensors. Each one is skipped quietly when the
        // device has no default sensor of that type.
        if (session.sensorEnhancedMode) {
            // Additional Sensors
            sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)?.also { press ->
                sensorManager.registerListener(mListener, press, 10000)
            }
            sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)?.also {
                    light ->
                sensorManager.registerListener(mListener, light, 10000)
            }
            sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)?.also { temp ->
                sensorManager.registerListener(mListener, temp, 10000)
            }
        }
    }

    override fun unregister(mListener: SensorEventListener) {
        // Unregister the listener
        val sensorManager =
            context.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager
        // Calling unregisterListener without a sensor removes the listener from every sensor it
        // was on. This also covers the optional sensors, whichever of them were registered.
        sensorManager.unregisterListener(mListener)
    }
}
