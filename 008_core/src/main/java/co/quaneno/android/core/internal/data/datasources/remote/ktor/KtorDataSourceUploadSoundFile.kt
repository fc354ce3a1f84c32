/*
 * Uploads a sound file with a single S3 write. It gets a target from the server for an audio file
 * under the in-app target, posts the file with the S3-only client, and returns Success once S3
 * accepts it, with no follow-up server call. A failure at either stage ends the function early
 * with the matching UploadResult.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.internal.data.datasources.remote.ktor.KtorDataSource.Companion.TAG
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.FileType
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.S3Target
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import co.quaneno.android.core.internal.utils.UTC
import co.quaneno.android.core.internal.utils.toFutureByHours
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.http.isSuccess
import java.io.File
import java.util.Date
import java.util.concurrent.TimeoutException

/**
 * 소리 파일 업로드 시도
 *
 * 성공하면 Success를 반환하고 실패하면 그에 맞는 결과를 반환합니다.
 *
 * 반환값은 UploadResult 입니다.
 *
 * 이 업로드는 S3 저장만 확인합니다.
 * 서버 API 통신 작업은 시도하지 않습니다.
 *
 * @param recordingUUID 녹음 UUID
 * @param file 업로드할 소리 파일
 * @return UploadResult
 */
internal suspend fun KtorDataSource.uploadSoundFileBody(
    recordingUUID: String,
    file: File
): UploadResult {
    // The recording UUID is sent as the request uuid, with the audio file type and the in-app
    // target instead of the background ones.
    val getS3UrlRequest = UploadGetS3UrlRequest(
        fileType = FileType.AUDIO.value,
        uuid = recordingUUID,
        target = S3Target.IN_APP.value,
        retentionExpiresAt = Date().toFutureByHours(preferenceManager.retentionPeriodHours, UTC)
    )
    // A Failure returns from the function here, so s3Data always holds the Success value.
    val s3Data = when (val sub = getS3Url(getS3UrlRequest)) {
        is ApiResponse.Failure -> {
            logger.e(TAG, "upload abort - could not get s3 url - ${sub.error.message}", sub.error)
            // The same mapping as the background sample applies: 0, 502 to 504, 429 and 409 each
            // have their own variant, and a null message becomes empty.
            return apiFailureResult(sub.errorCode, sub.error.message ?: "")
        }

        is ApiResponse.Success -> sub.value
    }

    // S3 저장 시도
    try {
        val s3Response = submitFormWithBinaryData(
            s3Data = s3Data,
            file = file,
            client = s3HttpClient
        )
        // A non-2xx status comes back as a response, not an exception. Only 400 and 503 are told
        // apart, and any other status, such as 403, becomes AwsNetworkError.
        if (!s3Response.status.isSuccess()) {
            val log = "upload abort - aws network fail - code=${s3Response.status.value}"
            logger.w(TAG, log)
            return when (s3Response.status.value) {
                400 -> UploadResult.Aws400(log)
                503 -> UploadResult.Aws503(log)
                else -> UploadResult.AwsNetworkError(log)
            }
        }
    } catch (e: HttpRequestTimeoutException) {
        logger.e(TAG, "S3 upload timeout: ${e.message}", e)
        // Both timeout types give the same fixed message.
        return UploadResult.AwsNetworkError("408 - timeout")
    } catch (e: TimeoutException) {
        logger.e(TAG, "S3 upload timeout: ${e.message}", e)
        return UploadResult.AwsNetworkError("408 - timeout")
    } catch (e: Exception) {
        logger.e(TAG, "upload abort - s3 upload fail: ${e.message}", e)
        // Any other exception from the upload ends here, and a missing message is replaced with a
        // fixed text.
        return UploadResult.AwsNetworkError(e.message ?: "Unknown error")
    }

    // This is reached only when S3 returned a 2xx status, which is the only check this upload
    // makes.
    return UploadResult.Success
}

/**
 * This is a file-private copy of the same mapper, and a null errorCode falls to OneStepApiError.
 */
private fun apiFailureResult(errorCode: Int?, message: String): UploadResult {
    return when (errorCode) {
        0 -> UploadResult.ClientNetworkUnavailable(message)
        502, 503, 504 -> UploadResult.ServerNetworkUnavailable(message)
        429 -> UploadResult.RateLimit(message)
        409 -> UploadResult.OneStepApi409(message)
        else -> UploadResult.OneStepApiError(message)
    }
}
