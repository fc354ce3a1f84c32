/*
 * Declares the suspend calls for a patient's motion measurements: upload a recording file and a
 * sound file, create a perception record, poll one measurement until it is finished, list
 * measurements with filters, change their notes, tags, assistance, metadata or walk course length,
 * delete them, and send a self-report. The two file uploads return an UploadResult. The other
 * calls wrap their outcome in an ApiResponse.
 */
package co.quaneno.android.core.motionLab.data.remote

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.common.data.datasources.remote.models.requests.MotionMeasurementSelfReportRequest
import co.quaneno.android.core.common.data.datasources.remote.models.responses.MotionMeasurementResponse
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.motionLab.data.remote.requests.InAppPerceptionCreateRequest
import java.io.File

interface MotionLabRemoteDataSource {
    /**
     * In the implementation, uuid names both the uploaded JSON object and the perception record
     * that is created for it.
     */
    suspend fun uploadInAppMotionMeasurement(
        patientId: OSTPatientId,
        uuid: String,
        motionMeasurement: OSTMotionMeasurement,
        file: File
    ): UploadResult
    suspend fun inAppPerceptionCreate(patientId: OSTPatientId, request: InAppPerceptionCreateRequest): ApiResponse<Unit>
    suspend fun uploadSoundFile(patientId: OSTPatientId, file: File, recordingUUID: String): UploadResult
    /**
     * The implementation measures timeout and interval in milliseconds. It keeps polling only
     * while the measurement is found but not yet done.
     */
    suspend fun getMotionMeasurement(patientId: OSTPatientId, uuid: String, timeout: Long, interval: Long): ApiResponse<MotionMeasurementDto>
    /**
     * The type and id filters default to null, but the other optional filters have no default
     * and must be passed, even if as null.
     */
    suspend fun getMotionMeasurements(patientId: OSTPatientId, cursor: String?, descending: Boolean?, limit: Int?, type: OSTActivityType? = null, modified: String?, id: String? = null): ApiResponse<MotionMeasurementResponse>
    /**
     * Every field after perceptionId defaults to null, so a caller names only the fields it
     * changes.
     */
    suspend fun updateMotionMeasurement(patientId: OSTPatientId, perceptionId: String, notes: String? = null, tags: List<String>? = null, levelOfAssistance: OSTLevelOfAssistance? = null, assistiveDevice: OSTAssistiveDevice? = null, customMetadata: Map<String, Any>? = null): ApiResponse<Any>
    suspend fun deleteMotionMeasurement(patientId: OSTPatientId, uuid: String): ApiResponse<Any>
    suspend fun motionMeasurementSelfReport(patientId: OSTPatientId, uuid: String, body: MotionMeasurementSelfReportRequest): ApiResponse<Any>
    /**
     * The implementation sends the walkCourseLength object itself as the JSON body of a PATCH
     * request.
     */
    suspend fun updateWalkCourseLength(patientId: OSTPatientId, perceptionId: String, walkCourseLength: OSTWalkCourseLength): ApiResponse<Any>
}
