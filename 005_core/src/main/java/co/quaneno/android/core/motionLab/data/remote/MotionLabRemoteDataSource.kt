/*
 * Declares the suspending network calls for motion measurements: uploading a recorded measurement
 * with its file, uploading a sound file for a recording, creating an in-app perception entry,
 * fetching one measurement, paging through many with a cursor, and editing or deleting one by
 * uuid. Every call returns an ApiResponse except the two file uploads, which return UploadResult.
 */
package co.quaneno.android.core.motionLab.data.remote

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.common.data.datasources.remote.models.responses.MotionMeasurementResponse
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.motionLab.data.remote.requests.InAppPerceptionCreateRequest
import java.io.File

interface MotionLabRemoteDataSource {
    suspend fun uploadInAppMotionMeasurement(
        uuid: String,
        motionMeasurement: OSTMotionMeasurement,
        file: File,
    ): UploadResult

    suspend fun inAppPerceptionCreate(request: InAppPerceptionCreateRequest): ApiResponse<Unit>

    suspend fun uploadSoundFile(
        file: File,
        recordingUUID: String,
    ): UploadResult

    /**
     * The timeout and interval pair matches the one that MotionMeasurementRepository.analyzeSample
     * declares, where they default to 60000 and 500.
     */
    suspend fun getMotionMeasurement(
        uuid: String,
        timeout: Long,
        interval: Long,
    ): ApiResponse<MotionMeasurementDto>

    /**
     * nextCursor, descending, limit and modifiedAfter have no defaults and must be passed, even if
     * only as null; type and uuid default to null, so only those two may be left out.
     */
    suspend fun getMotionMeasurements(
        nextCursor: String?,
        descending: Boolean?,
        limit: Int?,
        type: OSTActivityType? = null,
        modifiedAfter: String?,
        uuid: String? = null,
    ): ApiResponse<MotionMeasurementResponse>

    /**
     * Each field after uuid defaults to null, so a caller names only the fields it means to send.
     */
    suspend fun updateMotionMeasurement(
        uuid: String,
        note: String? = null,
        tags: List<String>? = null,
        levelOfAssistance: OSTLevelOfAssistance? = null,
        assistiveDevice: OSTAssistiveDevice? = null,
    ): ApiResponse<out Any>

    suspend fun deleteMotionMeasurement(uuid: String): ApiResponse<out Any>

    suspend fun updateWalkCourseLength(
        uuid: String,
        requestBody: OSTWalkCourseLength,
    ): ApiResponse<out Any>
}
