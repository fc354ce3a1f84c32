/*
 * Declares the contract for motion measurement data: storing a recording session as a sample,
 * uploading it, running analysis, querying, editing, deleting, syncing and clearing. analyserState
 * exposes the current analysis state as a StateFlow that callers can observe, and resetState is
 * the only non-suspending call.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTAnalyserState
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import kotlinx.coroutines.flow.StateFlow

internal interface MotionMeasurementRepository {
    val analyserState: StateFlow<OSTAnalyserState>

    suspend fun storeMotionMeasurementSample(
        recordingSession: OSTRecordingSession,
        time: Long
    )

    suspend fun uploadMotionMeasurementSample(uuid: String): UploadResult

    /**
     * timeout defaults to 60000 and interval to 500; how they are applied is up to the
     * implementation.
     */
    suspend fun analyzeMotionMeasurement(
        uuid: String,
        timeout: Long = 60000L,
        interval: Long = 500L
    )

    /**
     * request is nullable, so callers may ask without a time range.
     */
    suspend fun getMotionMeasurements(
        request: TimeRangedDataRequest?
    ): List<OSTMotionMeasurement>

    suspend fun getMotionMeasurementById(uuid: String): OSTMotionMeasurement?

    suspend fun updateMotionMeasurement(uuid: String, userInputMetaData: OSTUserInputMetaData)

    suspend fun updateSixMinuteWalkCourseLength(uuid: String, requestBody: OSTWalkCourseLength)
    suspend fun deleteMotionMeasurement(uuid: String)

    suspend fun sync()

    suspend fun clear()

    fun resetState()
}
