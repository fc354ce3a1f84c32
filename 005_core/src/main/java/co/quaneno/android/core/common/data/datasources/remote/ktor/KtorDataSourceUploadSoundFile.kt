/*
 * Uploads a recording's sound file in two steps and turns the outcome into an UploadResult. First
 * it asks the API for S3 upload data for that recording UUID. A failure there is mapped from its
 * error code to a result type, and no upload is tried. On success it sends the file as a multipart
 * form through the separate S3 client. It then maps the S3 HTTP status, or any exception thrown,
 * to a result, so callers see failures as values and not as exceptions.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.requests.FileType
import co.quaneno.android.core.common.data.datasources.remote.models.requests.S3Target
import co.quaneno.android.core.common.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.http.isSuccess
import java.io.File
import java.util.concurrent.TimeoutException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun KtorDataSource.uploadSoundFileBody(
    recordingUUID: String,
    file: File
): UploadResult {
    // get S3 URL from the API server
    val s3UrlResult = getS3Url(
        UploadGetS3UrlRequest(
            FileType.AUDIO.value,
            recordingUUID,
            S3Target.IN_APP.value,
        )
    )

    when (s3UrlResult) {
        is ApiResponse.Failure -> {
            // The error is logged here, then only its message, or an empty string when that is
            // null, is passed into the chosen result.
            logger.e(KtorDataSource.TAG, "upload abort - could not get s3 url - ${s3UrlResult.error.message}", s3UrlResult.error)
            return when (s3UrlResult.errorCode) {
                // A code of 0 is treated as the device having no network, unlike the gateway codes
                // 502, 503 and 504, which are treated as server-side unavailability.
                0 -> {
                    UploadResult.ClientNetworkUnavailable(s3UrlResult.error.message ?: "")
                }
                502, 503, 504 -> {
                    UploadResult.ServerNetworkUnavailable(s3UrlResult.error.message ?: "")
                }
                429 -> {
                    UploadResult.RateLimit(s3UrlResult.error.message ?: "")
                }
                409 -> {
                    UploadResult.OneStepApi409(s3UrlResult.error.message ?: "")
                }
                else -> {
                    UploadResult.OneStepApiError(s3UrlResult.error.message ?: "")
                }
            }
        }
        is ApiResponse.Success -> {
            // The S3 data from the API response holds what submitFormWithBinaryData needs to build
            // the upload request.
            val s3data = s3UrlResult.value

            try {
                val awsResponse = submitFormWithBinaryData(
                    s3data, file, s3HttpClient
                )

                // Handle response
                if (awsResponse.status.isSuccess()) {
                    return UploadResult.Success
                } else {
                    // AWS S3 issue
                    val message = "upload abort - aws network fail - code=${awsResponse.status.value}"
                    logger.w(KtorDataSource.TAG, message)
                    // Only 400 and 503 get their own types, so a 403 from S3, for example, falls
                    // through to AwsNetworkError with the same message.
                    return when (awsResponse.status.value) {
                        400 -> UploadResult.Aws400(message)
                        503 -> UploadResult.Aws503(message)
                        else -> UploadResult.AwsNetworkError(message)
                    }
                }

            } catch (e: HttpRequestTimeoutException) {
                val message = "S3 upload timeout: ${e.message}"
                logger.e(KtorDataSource.TAG, message, e)
                // Both timeout types return the same fixed text, and the exception message only
                // reaches the log.
                return UploadResult.AwsNetworkError("408 - timeout")
            } catch (e: TimeoutException) {
                val message = "S3 upload timeout: ${e.message}"
                logger.e(KtorDataSource.TAG, message, e)
                return UploadResult.AwsNetworkError("408 - timeout")
            } catch (e: CancellationException) {
                // This rethrow must stay ahead of the generic Exception catch, or coroutine
                // cancellation would be swallowed and reported as an S3 failure.
                throw e
            } catch (e: Exception) {
                val message = "upload abort - s3 upload fail: ${e.message}"
                logger.e(KtorDataSource.TAG, message, e)
                // AWS S3 issue
                return UploadResult.AwsNetworkError(e.message ?: "Unknown error")
            }
        }
    }
}
