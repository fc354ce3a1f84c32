package co.quaneno.android.core.monitoring.data.remote

import co.quaneno.android.core.common.data.datasources.remote.ktor.ApiConstants
import co.quaneno.android.core.common.data.datasources.remote.ktor.submitFormWithBinaryData
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.requests.BatchGetS3UrlRequestItem
import co.quaneno.android.core.common.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.data.remote.requests.DailyStepsBody
import co.quaneno.android.core.monitoring.data.remote.requests.UpdateWalkingBoutsRequest
import co.quaneno.android.core.monitoring.data.remote.responses.DailyBackgroundMeasurementResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls the monitoring backend through httpClient and sends file uploads through the separate
 * s3HttpClient. Every backend URL is baseUrl followed by a per-patient path from ApiConstants.
 * Each method runs on Dispatchers.IO and returns failures as a result value instead of throwing.
 */
class MonitoringRemoteDataSourceImpl(
    private val httpClient: HttpClient,
    private val s3HttpClient: HttpClient,
    private var baseUrl: String,
    private val logger: OSTLogHandler
) : MonitoringRemoteDataSource {

    companion object {
        private const val TAG = "MonitoringRemoteDataSourceImpl"
    }

    /**
     * Posts the request as JSON to the pedometer steps path. Any 2xx status gives Success(Unit).
     * Other statuses give a Failure holding an IOException that includes the status code and
     * description, for example "HTTP 500 Internal Server Error".
     */
    override suspend fun updateWalkingBouts(
        patientId: String,
        request: UpdateWalkingBoutsRequest
    ): ApiResponse<Unit> = withContext(Dispatchers.IO) {
        try {
            // Logs the whole request through its string form at debug level.
            logger.d(TAG, "updating walking bouts: - $request")
            val response: HttpResponse = httpClient.post {
                url("$baseUrl${ApiConstants.pedometerSteps(patientId)}")
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                logger.d(TAG, "update walking bouts success")
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(
                    IOException("Failed to update walking bouts: HTTP ${response.status.value} ${response.status.description}")
                )
            }
        } catch (e: Exception) {
            // Any exception thrown while building, sending or reading the call, such as a
            // connection error, is wrapped in a Failure and not rethrown.
            ApiResponse.Failure(e)
        }
    }

    /**
     * Follows the same success and failure mapping as updateWalkingBouts, but posts to the daily
     * health data path and logs nothing.
     */
    override suspend fun updateDailySteps(
        patientId: String,
        request: DailyStepsBody
    ): ApiResponse<Unit> = withContext(Dispatchers.IO) {
        try {
            val response: HttpResponse = httpClient.post {
                url("$baseUrl${ApiConstants.dailyHealthData(patientId)}")
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(
                    IOException("Failed to update daily steps: HTTP ${response.status.value} ${response.status.description}")
                )
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun getDailyBackgroundMeasurements(
        patientId: String,
        modifiedAfter: String?
    ): ApiResponse<DailyBackgroundMeasurementResponse> = withContext(Dispatchers.IO) {
        try {
            val response: HttpResponse = httpClient.get {
                url("$baseUrl${ApiConstants.dailyBackgroundDataList(patientId)}")
                // Ktor's parameter adds nothing when the value is null. So a null modifiedAfter
                // sends the request without a modified_after query parameter.
                parameter("modified_after", modifiedAfter)
            }

            if (response.status.isSuccess()) {
                val dailyBackgroundMeasurementResponse =
                    response.body<DailyBackgroundMeasurementResponse>()
                ApiResponse.Success(dailyBackgroundMeasurementResponse)
            } else {
                // This is the only backend call that logs a warning on a non-success status before
                // returning the Failure.
                logger.w(TAG, "getDailyBackgroundMeasurements Failed - ${response.status.value} ${response.status.description}")
                ApiResponse.Failure(
                    IOException("Failed to get daily background measurements: HTTP ${response.status.value} ${response.status.description}")
                )
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    /**
     * Sends all items together as one JSON array body. The response body is decoded as a list of
     * GetS3UrlResponse entries.
     */
    override suspend fun getBatchS3Urls(
        patientId: String,
        items: List<BatchGetS3UrlRequestItem>
    ): ApiResponse<List<GetS3UrlResponse>> = withContext(Dispatchers.IO) {
        try {
            val response: HttpResponse = httpClient.post {
                url("$baseUrl${ApiConstants.getS3UploadUrlBatch(patientId)}")
                contentType(ContentType.Application.Json)
                setBody(items)
            }

            if (response.status.isSuccess()) {
                val urlList: List<GetS3UrlResponse> = response.body()
                ApiResponse.Success(urlList)
            } else {
                // Unlike the other backend calls, this Failure also carries the numeric status
                // code, so callers can tell HTTP errors apart from thrown exceptions.
                ApiResponse.Failure(
                    IOException("Failed to get batch S3 URLs: HTTP ${response.status.value} ${response.status.description}"),
                    response.status.value
                )
            }

        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    /**
     * Sends the file through s3HttpClient using the data carried by s3UrlResponse. The HTTP
     * outcome is turned into an UploadResult: a 2xx status gives Success, and other statuses and
     * exceptions give one of the Aws error results. patientId is not used in the upload.
     */
    override suspend fun uploadFileToS3(
        patientId: String,
        s3UrlResponse: GetS3UrlResponse,
        file: File
    ): UploadResult {
        return withContext(Dispatchers.IO) {
            try {
                val awsResponse: HttpResponse = s3UrlResponse.submitFormWithBinaryData(file, s3HttpClient)

                if (awsResponse.status.isSuccess()) {
                    UploadResult.Success
                } else {
                    val errMsg = "upload abort - aws network fail - code=${awsResponse.status.value}"
                    logger.w(TAG, errMsg)

                    // Maps the status to a result type. For example, 503 gives Aws503 and 400
                    // gives Aws400, while any other non-2xx code, such as 403, gives
                    // AwsNetworkError. Each carries errMsg, which includes the code.
                    when (awsResponse.status.value) {
                        503 -> UploadResult.Aws503(errMsg)
                        400 -> UploadResult.Aws400(errMsg)
                        else -> UploadResult.AwsNetworkError(errMsg)
                    }
                }

            } catch (e: HttpRequestTimeoutException) {
                // Both timeout types must stay above the general Exception catch, since the first
                // matching catch wins. Each one is reported as AwsNetworkError with the fixed text
                // "408 - timeout", so callers see both timeouts the same way.
                logger.e(TAG, "S3 upload timeout: ${e.message}", e)
                UploadResult.AwsNetworkError("408 - timeout")
            } catch (e: TimeoutException) {
                logger.e(TAG, "S3 upload timeout: ${e.message}", e)
                UploadResult.AwsNetworkError("408 - timeout")
            } catch (e: Exception) {
                logger.e(TAG, "upload abort - s3 upload fail: ${e.message}", e)
                // An exception with no message falls back to "Unknown error", so the result always
                // carries some text.
                UploadResult.AwsNetworkError(e.message ?: "Unknown error")
            }
        }
    }
}
