/*
 * Collects the sensor samples of one recording into per-channel lists and hands them to
 * FileHandler to be written. The first inertial event (gyroscope, linear acceleration or game
 * rotation vector) sets the time reference, and until then every other append and addMarker
 * discards its input. Sample times are milliseconds since that reference, and the multi-axis
 * values are rounded to three decimals. The nested data classes define the shapes of channels,
 * samples and markers.
 */
package co.quaneno.android.core.internal.recorder

import android.hardware.Sensor.TYPE_ACCELEROMETER
import android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE
import android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR
import android.hardware.Sensor.TYPE_GYROSCOPE
import android.hardware.Sensor.TYPE_LIGHT
import android.hardware.Sensor.TYPE_LINEAR_ACCELERATION
import android.hardware.Sensor.TYPE_MAGNETIC_FIELD
import android.hardware.Sensor.TYPE_STEP_COUNTER
import android.hardware.SensorEvent
import android.util.Log
import androidx.annotation.Keep
import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.internal.utils.files.FileHandler
import kotlin.math.roundToInt

class RecordingData(private val fileHandler: FileHandler) {
    internal val gyro = ArrayList<MotionSensorEvent>()
    internal val rotation = ArrayList<MotionSensorEvent>()
    internal val acceleration = ArrayList<MotionSensorEvent>()
    val pedometer = ArrayList<MotionSensorEvent>()
    internal val altimeter = ArrayList<MotionSensorEvent>()
    internal val accelerometer = ArrayList<MotionSensorEvent>()
    internal val magneticField = ArrayList<MotionSensorEvent>()
    internal val light = ArrayList<MotionSensorEvent>()
    internal val ambientTemperature = ArrayList<MotionSensorEvent>()
    internal val markers = ArrayList<MarkerEvent>()

    /**
     * The sensor timestamp in ns of the first inertial event; 0 means no reference yet, which
     * every other append checks.
     */
    private var referenceTimeNs = 0L
    /**
     * The wall-clock ms taken at the same moment; markers are timed against it, and it is passed
     * to the dump.
     */
    private var startTime = 0L
    /**
     * Counts every appendInertial call, including events rejected for NaN, and is passed to the
     * file writer.
     */
    private var samples = 0L


    /**
     * The reference is set before the NaN check, so even a rejected first event anchors the
     * timeline. Example: with a reference of 5,000,000,000 ns, an event at 5,020,500,000 ns gets t
     * = 20 ms after integer division.
     */
    fun appendInertial(event: SensorEvent) {
        samples++

        if (referenceTimeNs == 0L) {
            referenceTimeNs = event.timestamp
            startTime = System.currentTimeMillis()
        }

        // Validate sensor values before processing
        if (event.values.any { it.isNaN() }) {
            Log.w(TAG, "appendInertial: Skipping event with NaN values for sensor type ${event.sensor.type}")
            return
        }

        // Rounding example: 1.23456 × 1000 = 1234.56, which rounds to 1235 and becomes 1.235 as a
        // Float. w is read from values[3] only for the rotation vector.
        val sensorEvent = MotionSensorEvent(
            (event.timestamp - referenceTimeNs) / 1_000_000,
            x = ((event.values[0] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR),
            y = ((event.values[1] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR),
            z = ((event.values[2] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR),
            w = if (event.sensor.type == TYPE_GAME_ROTATION_VECTOR)
                ((event.values[3] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR) else null
        )
        // Any other type throws; RecorderImpl routes only these three types here.
        when (event.sensor.type) {
            TYPE_LINEAR_ACCELERATION -> acceleration.add(sensorEvent)
            TYPE_GYROSCOPE -> gyro.add(sensorEvent)
            TYPE_GAME_ROTATION_VECTOR -> rotation.add(sensorEvent)
            else -> throw RuntimeException("appendInertial except to handle TYPE_LINEAR_ACCELERATION, TYPE_GYROSCOPE, TYPE_GAME_ROTATION_VECTOR only")
        }
    }

    /**
     * Stores the raw cumulative counter value, not a delta. A wrong type throws, whereas the
     * accelerometer and magnetic appends log and return.
     */
    fun appendPedometer(event: SensorEvent) {
        if (event.sensor.type != TYPE_STEP_COUNTER) throw RuntimeException("appendPedometer except to handle TYPE_STEP_COUNTER only")
        if (referenceTimeNs == 0L) {
            return
        }
        pedometer.add(
            MotionSensorEvent(
                (event.timestamp - referenceTimeNs) / 1_000_000,
                x = event.values[0]
            )
        )
    }

    /**
     * Does not check the sensor type and does not round. The value is divided by 10, so 1013.25
     * hPa is stored as 101.325.
     */
    fun appendAltimeter(event: SensorEvent) {
        if (referenceTimeNs == 0L) {
            return
        }
        altimeter.add(
            MotionSensorEvent(
                (event.timestamp - referenceTimeNs) / 1_000_000,
                x = event.values[0] / 10
            )
        )
    }

    /**
     * Checks run in order: the type is checked first, then the time reference, then NaN values;
     * any failure drops the event.
     */
    fun appendAccelerometer(event: SensorEvent) {
        if (event.sensor.type != TYPE_ACCELEROMETER) {
            Log.e(TAG, "appendAccelerometer expects to handle TYPE_ACCELEROMETER only")
            return
        }
        if (referenceTimeNs == 0L) {
            return
        }

        // Validate sensor values before processing
        if (event.values.any { it.isNaN() }) {
            Log.w(TAG, "appendAccelerometer: Skipping event with NaN values")
            return
        }

        val sensorEvent = MotionSensorEvent(
            (event.timestamp - referenceTimeNs) / 1_000_000,
            x = ((event.values[0] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR),
            y = ((event.values[1] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR),
            z = ((event.values[2] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR),
            w = null
        )
        accelerometer.add(sensorEvent)
    }

    fun appendMagneticField(event: SensorEvent) {
        if (event.sensor.type != TYPE_MAGNETIC_FIELD) {
            Log.e(TAG, "appendMagneticField expects to handle TYPE_MAGNETIC_FIELD only")
            return
        }
        if (referenceTimeNs == 0L) {
            return
        }

        // Validate sensor values before processing
        if (event.values.any { it.isNaN() }) {
            Log.w(TAG, "appendMagneticField: Skipping event with NaN values")
            return
        }

        val sensorEvent = MotionSensorEvent(
            (event.timestamp - referenceTimeNs) / 1_000_000,
            x = ((event.values[0] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR),  // xAxis
            y = ((event.values[1] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR), // yAxis
            z = ((event.values[2] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR),  // zAxis
            w = null
        )
        magneticField.add(sensorEvent)
    }

    /**
     * Keeps only light and ambient temperature, each as a single x value; any other type returns
     * without storing.
     */
    fun appendEnhancedSensor(event: SensorEvent) {
        if (referenceTimeNs == 0L) {
            return
        }

        // Create sensor event with single value for enhanced sensors (light, temperature are typically single-value)
        val sensorEvent = when (event.sensor.type) {
            TYPE_LIGHT, TYPE_AMBIENT_TEMPERATURE -> MotionSensorEvent(
                (event.timestamp - referenceTimeNs) / 1_000_000,
                x = event.values[0],
                y = null,
                z = null,
                w = null
            )
            else -> return // This method only handles enhanced sensors
        }

        when (event.sensor.type) {
            TYPE_LIGHT -> light.add(sensorEvent)
            TYPE_AMBIENT_TEMPERATURE -> ambientTemperature.add(sensorEvent)
        }
    }

    /**
     * Marker time is wall-clock ms since startTime, which is a different clock from the sensor
     * timestamps used for samples.
     */
    fun addMarker(marker: String) {
        if (referenceTimeNs == 0L) {
            return
        }
        markers.add(MarkerEvent(System.currentTimeMillis() - startTime, marker))
    }

    /**
     * Passes every list and the timing fields to FileHandler with the fixed source label "inapp"
     * and returns its result, which RecorderImpl stores as the session's dataPath.
     */
    fun dumpFile(rootPath: String, uuid: String, mockImu: OSTMockIMU? = null): String {
        return fileHandler.dumpFile(
            rootPath,
            uuid,
            "inapp",
            acceleration,
            gyro,
            rotation,
            pedometer,
            altimeter,
            markers,
            startTime,
            samples,
            mockImu,
            accelerometer,
            magneticField,
            light,
            ambientTemperature)
    }

    companion object {
        val TAG: String = RecordingData::class.java.simpleName ?: "RecordingData"
        const val PERCEPTION_CONTENT_VERSION_11: Int = 11
        private const val SCALE_FACTOR = 1000f // Used for rounding sensor values to 3 decimal places

        @Keep
        data class PerceptionContents(
            val version: Int,
            val startTime: Long,
            val length: Long,
            val channels: HashMap<String, SensorEvents> = HashMap(),
            val markers: List<MarkerEvent> = ArrayList()
        )

        @Keep
        data class SensorEvents(
            val events: ArrayList<MotionSensorEvent> = ArrayList()
        )

        /**
         * t is ms since the reference. y, z and w are null for single-value channels such as
         * pedometer, altimeter, light and temperature.
         */
        @Keep
        data class MotionSensorEvent(
            val t: Long,
            val x: Float,
            val y: Float? = null,
            val z: Float? = null,
            val w: Float? = null
        )

        @Keep
        data class MarkerEvent(
            val t: Long, // timestamp in ms
            val x: String
        )
    }
}
