/*
 * Defines the suspend contract for on-device storage of motion measurements, identified by UUID
 * strings. It covers reading by optional time range or single UUID, inserting from an in-app
 * recording session or a transfer DTO, querying pending uploads, and updating upload time,
 * analysis results or user metadata. Every member is suspend, so callers need a coroutine.
 */
package co.quaneno.android.core.motionLab.data.local

import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTTimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import java.util.Date

interface MotionLabLocalDataSource {
    /**
     * The request may be null.
     */
    suspend fun readMotionMeasurements(request: OSTTimeRangedDataRequest?): List<OSTMotionMeasurement>
    suspend fun insertMotionMeasurement(recordingSession: InappRecordingSession)
    suspend fun insertMotionMeasurement(motionMeasurement: MotionMeasurementDto)
    /**
     * The nullable result lets a UUID with no stored measurement be reported without throwing.
     */
    suspend fun getMotionMeasurement(uuid: String): OSTMotionMeasurement?
    suspend fun getPendingUploads(): List<OSTMotionMeasurement>
    suspend fun getPendingUploadPatientIds(): Map<String, String?>
    suspend fun updateMotionMeasurementUploaded(uuid: String, uploadTime: Date)
    suspend fun updateMotionMeasurementAnalysis(uuid: String, dto: MotionMeasurementDto)
    suspend fun updateLocalMotionMeasurementMetaData(uuid: String, userInputMetaData: OSTUserInputMetaData)
    suspend fun deleteMotionMeasurement(uuid: String)
    suspend fun clearLocalMotionMeasurements()
}
