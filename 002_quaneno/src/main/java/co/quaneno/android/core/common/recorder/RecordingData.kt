package co.quaneno.android.core.common.recorder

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
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.motionLab.OSTMockIMU
import kotlin.math.roundToInt

/**
 * The sensor channels of one recording. Times are whole milliseconds since the first inertial event
 * (linear acceleration, gyroscope or rotation); every other channel and the markers drop their
 * input until that event has arrived.
 */
class RecordingData(private val fileHandler: FileHandler) {
    private val acceleration = ArrayList<MotionSensorEvent>()
    private val gyro = ArrayList<MotionSensorEvent>()
    private val rotation = ArrayList<MotionSensorEvent>()
    private val pedometer = ArrayList<MotionSensorEvent>()
    private val altimeter = ArrayList<MotionSensorEvent>()
    private val accelerometer = ArrayList<MotionSensorEvent>()
    private val magneticField = ArrayList<MotionSensorEvent>()
    private val light = ArrayList<MotionSensorEvent>()
    private val ambientTemperature = ArrayList<MotionSensorEvent>()
    private val markers = ArrayList<MarkerEvent>()

    private var referenceTimeNs = 0L
    private var startTime = 0L
    /** Counts every inertial event, those later skipped included. */
    private var samples = 0L

    private fun time(event: SensorEvent) = (event.timestamp - referenceTimeNs) / 1_000_000

    /** Values round to three decimals, so 9.80665 becomes 9.807. */
    private fun round(value: Float) = (value * SCALE_FACTOR).roundToInt() / SCALE_FACTOR

    private fun vector(event: SensorEvent, w: Float? = null) =
        MotionSensorEvent(time(event), round(event.values[0]), round(event.values[1]), round(event.values[2]), w)

    private fun hasNaN(event: SensorEvent): Boolean =
        event.values.any { it.isNaN() }.also { if (it) Log.w(TAG, "Skipping event with NaN values, sensor ${event.sensor.type}") }

    fun appendInertial(event: SensorEvent) {
        samples++
        // Set before the NaN check, so a skipped event still fixes time zero for every channel.
        if (referenceTimeNs == 0L) {
            referenceTimeNs = event.timestamp
            startTime = System.currentTimeMillis()
        }
        if (hasNaN(event)) return
        when (event.sensor.type) {
            TYPE_LINEAR_ACCELERATION -> acceleration.add(vector(event))
            TYPE_GYROSCOPE -> gyro.add(vector(event))
            TYPE_GAME_ROTATION_VECTOR -> rotation.add(vector(event, round(event.values[3])))
            else -> throw RuntimeException("appendInertial handles TYPE_LINEAR_ACCELERATION, TYPE_GYROSCOPE, TYPE_GAME_ROTATION_VECTOR only")
        }
    }

    /** The step counter's running total, unrounded. */
    fun appendPedometer(event: SensorEvent) {
        if (event.sensor.type != TYPE_STEP_COUNTER) throw RuntimeException("appendPedometer handles TYPE_STEP_COUNTER only")
        if (referenceTimeNs == 0L) return
        pedometer.add(MotionSensorEvent(time(event), x = event.values[0]))
    }

    /** Stored as a tenth of the pressure reported, so 1013.2 hPa becomes 101.32. */
    fun appendAltimeter(event: SensorEvent) {
        if (referenceTimeNs == 0L) return
        altimeter.add(MotionSensorEvent(time(event), x = event.values[0] / 10))
    }

    fun appendAccelerometer(event: SensorEvent) = appendVector(event, TYPE_ACCELEROMETER, accelerometer)

    fun appendMagneticField(event: SensorEvent) = appendVector(event, TYPE_MAGNETIC_FIELD, magneticField)

    /** A wrong sensor type is logged and dropped. */
    private fun appendVector(event: SensorEvent, type: Int, channel: ArrayList<MotionSensorEvent>) {
        if (event.sensor.type != type) {
            Log.e(TAG, "expected sensor type $type, got ${event.sensor.type}")
            return
        }
        if (referenceTimeNs == 0L || hasNaN(event)) return
        channel.add(vector(event))
    }

    /** Light and ambient temperature, unrounded; other types are ignored. */
    fun appendEnhancedSensor(event: SensorEvent) {
        if (referenceTimeNs == 0L) return
        val channel = when (event.sensor.type) {
            TYPE_LIGHT -> light
            TYPE_AMBIENT_TEMPERATURE -> ambientTemperature
            else -> return
        }
        channel.add(MotionSensorEvent(time(event), x = event.values[0]))
    }

    /** Marker times use the wall clock relative to the first inertial event. */
    fun addMarker(marker: String) {
        if (referenceTimeNs == 0L) return
        markers.add(MarkerEvent(System.currentTimeMillis() - startTime, marker))
    }

    /**
     * Writes the channels to rootPath/inapp/<uuid>.jsonl.gz and returns that path. The first four
     * channels are always written, the others only when they hold events.
     */
    fun dumpFile(rootPath: String, uuid: String, mockImu: OSTMockIMU? = null): String {
        val channels = HashMap<String, SensorEvents>()
        channels["ACCELERATION"] = SensorEvents(acceleration)
        channels["GYROSCOPE"] = SensorEvents(gyro)
        channels["ROTATION"] = SensorEvents(rotation)
        channels["STEP_COUNTER"] = SensorEvents(pedometer)
        mapOf(
            "ALTIMETER" to altimeter,
            "ACCELEROMETER" to accelerometer,
            "MAGNETIC_FIELD" to magneticField,
            "LIGHT" to light,
            "AMBIENT_TEMPERATURE" to ambientTemperature,
        ).forEach { (name, events) -> if (events.isNotEmpty()) channels[name] = SensorEvents(events) }
        val contents = PerceptionContents(
            PERCEPTION_CONTENT_VERSION_11, startTime, System.currentTimeMillis() - startTime, channels, markers
        )
        return fileHandler.dumpFile(rootPath, uuid, "inapp", contents, samples, mockImu)
    }

    companion object {
        val TAG: String = RecordingData::class.java.simpleName ?: "RecordingData"
        const val PERCEPTION_CONTENT_VERSION_11: Int = 11
        private const val SCALE_FACTOR = 1000f

        /** startTime is the wall-clock ms of the first inertial event; length is ms until the dump. */
        @Keep
        data class PerceptionContents(
            val version: Int,
            val startTime: Long,
            val length: Long,
            val channels: HashMap<String, SensorEvents> = HashMap(),
            val markers: List<MarkerEvent> = ArrayList(),
        )

        @Keep
        data class SensorEvents(val events: ArrayList<MotionSensorEvent> = ArrayList())

        /** Single-value channels leave y, z and w null; only rotation sets w. */
        @Keep
        data class MotionSensorEvent(
            val t: Long,
            val x: Float,
            val y: Float? = null,
            val z: Float? = null,
            val w: Float? = null,
        )

        @Keep
        data class MarkerEvent(val t: Long, val x: String)
    }
}
