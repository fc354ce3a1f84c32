package co.quaneno.android.core.motionLab.data.repository

import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.motionLab.OSTAnalyserState
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTTimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import kotlinx.coroutines.flow.StateFlow

interface MotionMeasurementRepository {
    /**
     * Stores a new sample to the local storage.
     * @param recordingSession A session to a recently completed samples recording.
     * Used to create metadata.
     */
    suspend fun storeSample(recordingSession: InappRecordingSession)

    /**
     * Uploads a previously stored sample to the backend.
     * @param patientId The UUID of the patient to associate with this sample.
     * @param uuid The UUID of the sample to upload.
     */
    suspend fun uploadSample(patientId: OSTPatientId, uuid: String): UploadResult
    /**
     * timeout and interval share one unit, so with the defaults the timeout spans 120 intervals
     * (60_000 / 500).
     */
    suspend fun analyzeSample(patientId: OSTPatientId, uuid: String, timeout: Long = 60_000, interval: Long = 500)

    val analyserState: StateFlow<OSTAnalyserState>
    suspend fun query(request: OSTTimeRangedDataRequest?): List<OSTMotionMeasurement>
    suspend fun getById(uuid: String): OSTMotionMeasurement?
    suspend fun getByIdOrFetch(patientId: OSTPatientId, uuid: String): OSTResult<OSTMotionMeasurement>
    suspend fun updateMetadata(patientId: OSTPatientId, uuid: String, userInputMetaData: OSTUserInputMetaData)
    /**
     * Either value may be left null, so a caller can report just one of the two.
     */
    suspend fun selfReportMotionMeasurement(patientId: OSTPatientId, uuid: String, stsRepetitions: Int? = null, tugDurationSeconds: Int? = null): ApiResponse<Any>
    suspend fun delete(patientId: OSTPatientId, uuid: String)
    suspend fun sync(patientId: OSTPatientId)
    suspend fun syncPendingUploads()
    suspend fun clear()
    fun resetState()
}
