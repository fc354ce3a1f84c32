package co.quaneno.android.core.common.recorder

import android.hardware.Sensor.TYPE_ACCELEROMETER
import android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE
import android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR
import android.hardware.Sensor.TYPE_GYROSCOPE
import android.hardware.Sensor.TYPE_LIGHT
import android.hardware.Sensor.TYPE_LINEAR_ACCELERATION
import android.hardware.Sensor.TYPE_MAGNETIC_FIELD
import android.hardware.SensorEvent
import androidx.annotation.Keep
import co.quaneno.android.core.common.utils.files.FileHandler
import kotlin.math.roundToInt

/**
 * The sensor channels of one recording. Times are whole ms since the first inertial event; events
 * before it are dropped. Three-axis values are rounded to three decimals.
 */
class RecordingData(private val fileHandler: FileHandler) {
    val gyro = ArrayList<MotionSensorEvent>()
    val rotation = ArrayList<MotionSensorEvent>()
    val acceleration = ArrayList<MotionSensorEvent>()
    val pedometer = ArrayList<MotionSensorEvent>()
    val altimeter = ArrayList<MotionSensorEvent>()
    val accelerometer = ArrayList<MotionSensorEvent>()
    val magneticField = ArrayList<MotionSensorEvent>()
    val light = ArrayList<MotionSensorEvent>()
    val ambientTemperature = ArrayList<MotionSensorEvent>()

    private var referenceTimeNs = 0L
    private var startTime = 0L

    private fun time(event: SensorEvent) = (event.timestamp - referenceTimeNs) / 1_000_000

    private fun round(value: Float) = (value * SCALE_FACTOR).roundToInt() / SCALE_FACTOR

    private fun axes(event: SensorEvent, w: Float? = null) =
        MotionSensorEvent(time(event), round(event.values[0]), round(event.values[1]), round(event.values[2]), w)

    /** Linear acceleration, gyroscope and game rotation; the first one sets time zero. */
    fun appendInertial(event: SensorEvent) {
        if (referenceTimeNs == 0L) {
            referenceTimeNs = event.timestamp
            startTime = System.currentTimeMillis()
        }
        if (event.values.any { it.isNaN() }) return
        when (event.sensor.type) {
            TYPE_LINEAR_ACCELERATION -> acceleration.add(axes(event))
            TYPE_GYROSCOPE -> gyro.add(axes(event))
            TYPE_GAME_ROTATION_VECTOR -> rotation.add(axes(event, round(event.values[3])))
        }
    }

    /** The step counter's running total, as reported. */
    fun appendPedometer(event: SensorEvent) {
        if (referenceTimeNs == 0L) return
        pedometer.add(MotionSensorEvent(time(event), event.values[0]))
    }

    /** Pressure, stored as a tenth of the reported value. */
    fun appendAltimeter(event: SensorEvent) {
        if (referenceTimeNs == 0L) return
        altimeter.add(MotionSensorEvent(time(event), event.values[0] / 10))
    }

    fun appendAccelerometer(event: SensorEvent) {
        if (referenceTimeNs == 0L || event.sensor.type != TYPE_ACCELEROMETER || event.values.any { it.isNaN() }) return
        accelerometer.add(axes(event))
    }

    fun appendMagneticField(event: SensorEvent) {
        if (referenceTimeNs == 0L || event.sensor.type != TYPE_MAGNETIC_FIELD || event.values.any { it.isNaN() }) return
        magneticField.add(axes(event))
    }

    /** Light and ambient temperature, unrounded. */
    fun appendEnhancedSensor(event: SensorEvent) {
        if (referenceTimeNs == 0L) return
        when (event.sensor.type) {
            TYPE_LIGHT -> light.add(MotionSensorEvent(time(event), event.values[0]))
            TYPE_AMBIENT_TEMPERATURE -> ambientTemperature.add(MotionSensorEvent(time(event), event.values[0]))
        }
    }

    /**
     * Writes the channels to rootPath/inapp/<uuid>.jsonl.gz and returns that path. The first four
     * channels are always written, the others only when they hold events.
     */
    fun dumpFile(rootPath: String, uuid: String): String {
        val channels = hashMapOf(
            "ACCELERATION" to acceleration, "GYROSCOPE" to gyro, "ROTATION" to rotation, "STEP_COUNTER" to pedometer,
        )
        mapOf(
            "ALTIMETER" to altimeter, "ACCELEROMETER" to accelerometer, "MAGNETIC_FIELD" to magneticField,
            "LIGHT" to light, "AMBIENT_TEMPERATURE" to ambientTemperature,
        ).filterValues { it.isNotEmpty() }.let(channels::putAll)
        val contents = PerceptionContents(
            PERCEPTION_CONTENT_VERSION_11, startTime, System.currentTimeMillis() - startTime,
            HashMap(channels.mapValues { SensorEvents(it.value) }),
        )
        return fileHandler.dumpFile(rootPath, uuid, "inapp", contents)
    }

    companion object {
        const val PERCEPTION_CONTENT_VERSION_11: Int = 11
        private const val SCALE_FACTOR = 1000f
    }

    @Keep
    data class PerceptionContents(
        val version: Int,
        val startTime: Long,
        val length: Long,
        val channels: HashMap<String, SensorEvents> = HashMap(),
        val markers: List<MarkerEvent> = ArrayList()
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
        val w: Float? = null
    )

    @Keep
    data class MarkerEvent(val t: Long, val x: String)
}
