/*
 * Implements FileHandler with plain java.io calls and writes recordings to disk. dumpFile either
 * copies a gzip-compressed mock asset chosen by the imu setting, or has perceptionContents build
 * the channel map from the sensor lists and streams it through Gson as gzipped JSON named after
 * the uuid. Either way it logs the sample count and resulting size, then returns the target path.
 * The size checks compare File.length against fixed limits in the companion object.
 */
package co.quaneno.android.core.internal.utils.files

import android.content.Context

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.external.models.value
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.recorder.RecordingData
import co.quaneno.android.core.internal.utils.TestingUtils

import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.zip.GZIPOutputStream

class FileHandlerImpl(
    val context: Context,
    val logger: OSTLogHandler
) : FileHandler, OSTCoreKoinComponent {

    override fun isNullOrBlank(path: String?): Boolean {
        return path.isNullOrBlank()
    }

    override fun fileExists(file: File): Boolean {
        return file.exists()
    }

    override fun loadFile(dataPath: String): File {
        return File(dataPath)
    }

    /**
     * File.length returns 0 for a missing file, so a missing file is never too big but always too
     * small.
     */
    override fun isFileTooBig(file: File): Boolean {
        return file.length() > TWENTY_MEGABYTES
    }

    override fun isFileTooSmall(file: File): Boolean {
        return file.length() < TEN_KILOBYTES
    }

    override fun dumpFile(
        rootPath: String,
        uuid: String,
        child: String,
        acceleration: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        gyro: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        rotation: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        pedometer: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        altimeter: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        marker: ArrayList<RecordingData.Companion.MarkerEvent>,
        startTime: Long,
        samples: Long,
        imu: OSTMockIMU?,
        accelerometer: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        magneticField: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        light: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        ambientTemperature: ArrayList<RecordingData.Companion.MotionSensorEvent>,
    ): String {
        val directory: File = File(rootPath, child)
        // The result of mkdirs is not checked; an existing directory simply makes it return false.
        directory.mkdirs()
        // Output is written as gzip-compressed JSON
        val file = File(directory, "$uuid.jsonl.gz")
        // Any IMU other than null or NONE replaces the recorded data. The captured sensor lists
        // are ignored and the asset named by imu.value() is written instead.
        if (imu != null && imu != OSTMockIMU.NONE) {
            // The helper already gzips the asset into a temp file, so the copy below keeps the .gz
            // content as it is.
            val tempFile: File = TestingUtils.mockPerceptionFile(context, imu.value())
            try {
                // overwrite = true replaces an earlier dump with the same child and uuid.
                tempFile.copyTo(file, overwrite = true)
            } finally {
                // Deleting in finally removes the temp file even if the copy throws; that
                // exception still reaches the caller, unlike in the other branch.
                tempFile.delete()
            }
        } else {
            try {
                // use closes the writer and with it the gzip stream, which writes the gzip trailer
                // at close.
                OutputStreamWriter(GZIPOutputStream(FileOutputStream(file))).use { writer ->
                    Gson().toJson(perceptionContents(acceleration, gyro, rotation, pedometer, altimeter, marker, startTime, accelerometer, magneticField, light, ambientTemperature), writer)
                }
            } catch (exception: Exception) {
                // The error is only logged, so the path is still returned below.
                logger.e("FileHandler", "Error while trying to dump file $file", exception)
            }
        }
        // A file that was never created shows size=0 here.
        logger.d(RecordingData.TAG, "dump - path=${file.path} - samples=$samples - size=${file.length()}")
        return file.path
    }

    companion object {
        /**
         * Decimal thousands: 10 * 1000 = 10,000 bytes, so a 9,999-byte file is too small and a
         * 10,000-byte file is not.
         */
        private const val TEN_KILOBYTES = 10 * 1000
        /**
         * Binary megabytes: 20 * 1024 * 1024 = 20,971,520 bytes, and only lengths strictly above
         * this count as too big.
         */
        private const val TWENTY_MEGABYTES = 20 * 1024 * 1024
    }

    private fun perceptionContents(
        acceleration: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        gyro: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        rotation: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        pedometer: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        altimeter: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        markers: ArrayList<RecordingData.Companion.MarkerEvent>,
        startTime: Long,
        accelerometer: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        magneticField: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        light: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        ambientTemperature: ArrayList<RecordingData.Companion.MotionSensorEvent>,
    ): RecordingData.Companion.PerceptionContents {
        val channels: HashMap<String, RecordingData.Companion.SensorEvents> =
            HashMap<String, RecordingData.Companion.SensorEvents>()
        // The four core channels are always present, even with empty lists. The optional channels
        // below are added only when they hold events.
        channels["ACCELERATION"] = RecordingData.Companion.SensorEvents(acceleration)
        channels["GYROSCOPE"] = RecordingData.Companion.SensorEvents(gyro)
        channels["ROTATION"] = RecordingData.Companion.SensorEvents(rotation)
        channels["STEP_COUNTER"] = RecordingData.Companion.SensorEvents(pedometer)
        if (altimeter.isNotEmpty()) {
            channels["ALTIMETER"] = RecordingData.Companion.SensorEvents(altimeter)
        }
        if (accelerometer.isNotEmpty()) {
            channels["ACCELEROMETER"] = RecordingData.Companion.SensorEvents(accelerometer)
        }
        if (magneticField.isNotEmpty()) {
            channels["MAGNETIC_FIELD"] = RecordingData.Companion.SensorEvents(magneticField)
        }
        if (light.isNotEmpty()) {
            channels["LIGHT"] = RecordingData.Companion.SensorEvents(light)
        }
        if (ambientTemperature.isNotEmpty()) {
            channels["AMBIENT_TEMPERATURE"] = RecordingData.Companion.SensorEvents(ambientTemperature)
        }
        // The duration is measured at dump time. With startTime 1,000 and a current time of
        // 61,000, the duration is 60,000 ms.
        return RecordingData.Companion.PerceptionContents(11, startTime, System.currentTimeMillis() - startTime, channels, markers)
    }

}
