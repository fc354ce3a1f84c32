/*
 * Declares the file operations used for recordings. It covers checks on a path or a file (blank
 * path, existence, size limits), turning a path into a File, and dumpFile, which takes a uuid,
 * root and child location, the sensor and marker lists and an optional mock IMU, and returns a
 * path string.
 */
package co.quaneno.android.core.internal.utils.files

import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.internal.recorder.RecordingData

import java.io.File

interface FileHandler {
    fun isNullOrBlank(path: String?): Boolean
    fun fileExists(file: File): Boolean
    fun loadFile(dataPath: String): File
    fun isFileTooBig(file: File): Boolean
    fun isFileTooSmall(file: File): Boolean

    /**
     * Overrides cannot restate these defaults, so every implementation gets the trailing defaults
     * from here.
     */
    fun dumpFile(
        rootPath: String,
        uuid: String,
        child: String,
        acceleration: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        gyro: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        rotation: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        pedometer: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        altimeter: ArrayList<RecordingData.Companion.MotionSensorEvent>,
        marker:ArrayList<RecordingData.Companion.MarkerEvent>,
        startTime: Long,
        samples: Long,
        imu: OSTMockIMU? = null,
        accelerometer: ArrayList<RecordingData.Companion.MotionSensorEvent> = arrayListOf(),
        magneticField: ArrayList<RecordingData.Companion.MotionSensorEvent> = arrayListOf(),
        light: ArrayList<RecordingData.Companion.MotionSensorEvent> = arrayListOf(),
        ambientTemperature: ArrayList<RecordingData.Companion.MotionSensorEvent> = arrayListOf(),
    ): String
}
