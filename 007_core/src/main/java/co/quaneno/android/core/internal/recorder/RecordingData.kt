/*
 * Buffers Android motion sensor readings in memory and writes them as one gzip-compressed JSON
 * document. The first inertial event fixes a nanosecond reference and a wall-clock start, and
 * every later event is stored as a millisecond offset from that reference in a per-channel list.
 * Step-counter and altimeter events that arrive before any inertial event are dropped, so
 * appendInertial must run first for them to be kept. dumpFile builds a snapshot from the lists and
 * the current time and serialises it with Gson.
 */
package co.quaneno.android.core.internal.recorder

import android.hardware.Sensor
import android.hardware.SensorEvent
import androidx.annotation.Keep
import co.quaneno.android.core.internal.LogHandler
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.zip.GZIPOutputStream
import kotlin.math.roundToInt
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RecordingData : KoinComponent {
    val logger: LogHandler by inject()

    private val gyro = ArrayList<MotionSensorEvent>()
    private val rotation = ArrayList<MotionSensorEvent>()
    private val acceleration = ArrayList<MotionSensorEvent>()
    val pedometer = ArrayList<MotionSensorEvent>()
    private val altimeter = ArrayList<MotionSensorEvent>()
    /**
     * Zero means no inertial event has been seen yet; it is both the not-started flag and the base
     * for every offset.
     */
    private var referenceTimeNs: Long = 0
    private var startTime: Long = 0
    private var samples: Long = 0

    fun appendInertial(event: SensorEvent) {
        // Counted before the type check, so a call that throws for an unsupported sensor is still
        // counted; the count is only reported in the dump log.
        samples++

        if (referenceTimeNs == 0L) {
            referenceTimeNs = event.timestamp
            startTime = System.currentTimeMillis()
        }

        // Integer division truncates, e.g. 2_500_000 ns after the reference gives 2 ms.
        val deltaMs = (event.timestamp - referenceTimeNs) / 1_000_000
        // Each component is rounded to three decimals, e.g. 1.23456 becomes 1235 / 1000 = 1.235;
        // only the rotation vector carries a fourth value.
        val intEvent = MotionSensorEvent(
            deltaMs,
            (event.values[0] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR,
            (event.values[1] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR,
            (event.values[2] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR,
            if (event.sensor.type == Sensor.TYPE_GAME_ROTATION_VECTOR) (event.values[3] * SCALE_FACTOR).roundToInt() / SCALE_FACTOR else null
        )

        when (event.sensor.type) {
            Sensor.TYPE_LINEAR_ACCELERATION -> acceleration.add(intEvent)
            Sensor.TYPE_GAME_ROTATION_VECTOR -> rotation.add(intEvent)
            Sensor.TYPE_GYROSCOPE -> gyro.add(intEvent)
            else -> throw RuntimeException("appendInertial except to handle TYPE_LINEAR_ACCELERATION, TYPE_GYROSCOPE, TYPE_GAME_ROTATION_VECTOR only")
        }
    }

    fun appendPedometer(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_STEP_COUNTER)
            throw RuntimeException("appendPedometer except to handle TYPE_STEP_COUNTER only")

        // Without a reference no offset can be computed, so the reading is discarded.
        if (referenceTimeNs == 0L) return

        val deltaMs = (event.timestamp - referenceTimeNs) / 1_000_000
        pedometer.add(MotionSensorEvent(deltaMs, event.values[0]))
    }

    fun appendAltimeter(event: SensorEvent) {
        if (referenceTimeNs == 0L) return

        val deltaMs = (event.timestamp - referenceTimeNs) / 1_000_000
        // unit: hPa -> kPa
        altimeter.add(MotionSensorEvent(deltaMs, event.values[0] / 10))
    }

    /**
     * Length is measured up to the moment of the dump, not up to the last event; the live lists
     * are wrapped as they are.
     */
    private fun perceptionContents(): PerceptionContents {
        val contents = PerceptionContents(
            version = 10,
            startTime = startTime,
            length = System.currentTimeMillis() - startTime,
            channels = HashMap()
        ).apply {
            channels["ACCELERATION"] = SensorEvents(acceleration)
            channels["GYROSCOPE"] = SensorEvents(gyro)
            channels["ROTATION"] = SensorEvents(rotation)
            channels["STEP_COUNTER"] = SensorEvents(pedometer)
            channels["ALTIMETER"] = SensorEvents(altimeter)
        }
        return contents
    }

    fun dumpFile(rootPath: String, uuid: String): String {
        val dir = File(rootPath, "inapp")
        dir.mkdirs()
        val recordingFile = File(dir, "$uuid.jsonl.gz")
        // use closes the writer and the gzip stream with it, writing the trailer, which must
        // happen before the file length is read for the log.
        OutputStreamWriter(GZIPOutputStream(FileOutputStream(recordingFile))).use {
            Gson().toJson(perceptionContents(), it)
        }
        logger.d(TAG, "dump - path=${recordingFile.path} - samples=$samples - size=${recordingFile.length()}")
        return recordingFile.path
    }

    companion object {
        val TAG = "RecordingData"
        /**
         * Gives inertial values three-decimal precision.
         */
        private const val SCALE_FACTOR = 1000f

        @Keep
        data class MotionSensorEvent(
            // Time offset (in millisecond) since monitoring starts
            val t: Long,
            // X-axis, or the reading of a single-value sensor
            val x: Float,
            // Y-axis
            val y: Float? = null,
            // Z-axis
            val z: Float? = null,
            // Fourth component of the rotation vector
            val w: Float? = null
        )

        @Keep
        data class SensorEvents(
            val events: ArrayList<MotionSensorEvent> = ArrayList()
        )

        @Keep
        data class PerceptionContents(
            // Format version of the event contents
            val version: Int,
            // Epoch millis when monitoring starts
            val startTime: Long,
            // Length of sensor monitoring window in millis
            val length: Long,
            // Sensor recordings independent of each other
            val channels: HashMap<String, SensorEvents> = HashMap()
        )
    }
}
