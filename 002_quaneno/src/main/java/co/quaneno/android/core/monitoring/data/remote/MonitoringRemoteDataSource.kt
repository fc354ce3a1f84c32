/*
 * Declares the suspend calls to the remote monitoring service, each scoped by a patient id.
 * Walking bouts and daily steps are sent and answer with an ApiResponse carrying no data, while
 * background measurements are fetched. File upload takes two steps: getBatchS3Urls returns one
 * GetS3UrlResponse per requested item, and each of those is then passed with its file to
 * uploadFileToS3.
 */
package co.quaneno.android.core.monitoring.data.remote

import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.requests.BatchGetS3UrlRequestItem
import co.quaneno.android.core.common.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.monitoring.data.remote.requests.DailyStepsBody
import co.quaneno.android.core.monitoring.data.remote.requests.UpdateWalkingBoutsRequest
import co.quaneno.android.core.monitoring.data.remote.responses.DailyBackgroundMeasurementResponse
import java.io.File

interface MonitoringRemoteDataSource {
    suspend fun updateWalkingBouts(
        patientId: String,
        request: UpdateWalkingBoutsRequest,
    ): ApiResponse<Unit>

    suspend fun updateDailySteps(
        patientId: String,
        request: DailyStepsBody,
    ): ApiResponse<Unit>

    /**
     * modifiedAfter defaults to null, and Kotlin does not let implementations redeclare that
     * default, so callers get it from here.
     */
    suspend fun getDailyBackgroundMeasurements(
        patientId: String,
        modifiedAfter: String? = null,
    ): ApiResponse<DailyBackgroundMeasurementResponse>

    suspend fun getBatchS3Urls(
        patientId: String,
        items: List<BatchGetS3UrlRequestItem>,
    ): ApiResponse<List<GetS3UrlResponse>>

    /**
     * Returns an UploadResult rather than an ApiResponse, and needs a GetS3UrlResponse that
     * getBatchS3Urls has already obtained.
     */
    suspend fun uploadFileToS3(
        patientId: String,
        s3UrlResponse: GetS3UrlResponse,
        file: File,
    ): UploadResult
}
