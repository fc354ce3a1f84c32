/*
 * Declares the suspending local store for motion measurements, keyed by uuid string. Rows can be
 * created from an in-app recording session or from a server DTO, and are read back as
 * OSTMotionMeasurement. After creation they are changed in place by upload time, analysis results
 * and user metadata.
 */
package co.quaneno.android.core.motionLab.data.local

import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTTimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import java.util.Date

interface MotionLabLocalDataSource {
    suspend fun readMotionMeasurements(
        request: OSTTimeRangedDataRequest?,
    ): List<OSTMotionMeasurement>

    /**
     * Two overloads share this name, and Kotlin picks one by argument type, so a session insert
     * and a DTO insert cannot be mixed up at the call site.
     */
    suspend fun insertMotionMeasurement(
        recordingSession: InappRecordingSession,
    )

    suspend fun insertMotionMeasurement(
        motionMeasurement: MotionMeasurementDto,
    )

    /**
     * The return type is nullable, so callers must handle a uuid with no stored measurement.
     */
    suspend fun getMotionMeasurement(
        uuid: String,
    ): OSTMotionMeasurement?

    suspend fun getPendingUploads(): List<OSTMotionMeasurement>

    suspend fun updateMotionMeasurementUploaded(
        uuid: String,
        uploadTime: Date,
    )

    suspend fun updateMotionMeasurementAnalysis(
        uuid: String,
        dto: MotionMeasurementDto,
    )

    suspend fun updateLocalMotionMeasurementMetaData(
        uuid: String,
        userInputMetaData: OSTUserInputMetaData,
    )

    suspend fun deleteMotionMeasurement(uuid: String)

    suspend fun clearLocalMotionMeasurements()
}
