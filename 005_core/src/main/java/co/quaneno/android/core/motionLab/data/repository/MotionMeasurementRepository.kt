/*
 * Declares the app-facing API for motion measurements, joining storage, upload, server analysis
 * and sync behind uuid-keyed suspend calls. Analysis progress is observed through the
 * analyserState StateFlow.
 */
package co.quaneno.android.core.motionLab.data.repository

import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.motionLab.OSTAnalyserState
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTTimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import kotlinx.coroutines.flow.StateFlow

interface MotionMeasurementRepository {
    val analyserState: StateFlow<OSTAnalyserState>

    suspend fun storeSample(recordingSession: InappRecordingSession)

    suspend fun uploadSample(uuid: String): UploadResult

    /**
     * With the defaults, timeout divided by interval is 60000 / 500 = 120 intervals.
     */
    suspend fun analyzeSample(
        uuid: String,
        timeout: Long = 60000L,
        interval: Long = 500L,
    )

    suspend fun query(request: OSTTimeRangedDataRequest?): List<OSTMotionMeasurement>

    /**
     * Unlike the local source's lookup, the return type is non-null, so a missing uuid cannot come
     * back as null.
     */
    suspend fun getById(uuid: String): OSTMotionMeasurement

    suspend fun updateMetadata(
        uuid: String,
        userInputMetaData: OSTUserInputMetaData,
    )

    suspend fun delete(uuid: String)

    suspend fun sync()

    suspend fun clear()

    /**
     * This is the only member that does not suspend, so it can be called outside a coroutine.
     */
    fun resetState()
}
