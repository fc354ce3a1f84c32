/*
 * Uploads one background sample in three stages: it asks the server for an S3 upload target, posts
 * the file there with the S3-only client, and then registers a background perception record that
 * points at the stored object's key and bucket. Each stage returns an UploadResult early on
 * failure, so a later stage runs only after the earlier ones succeed. Server error codes become
 * UploadResult variants, through a shared mapper for the S3 URL stage and an inline mapping for
 * the last stage. Coroutine cancellation during the S3 write is rethrown, not turned into a
 * result.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.internal.data.datasources.remote.ktor.KtorDataSource.Companion.TAG
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.BackgroundPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.FileType
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.S3Target
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.utils.UTC
import co.quaneno.android.core.internal.utils.toFutureByHours
import co.quaneno.android.core.internal.utils.toStringFormat
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.http.isSuccess
import java.io.File
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeoutException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 백그라운드 샘플 업로드 시도
 *
 * 성공하면 Success를 반환하고 실패하면 그에 맞는 결과를 반환합니다.
 *
 * 반환값은 UploadResult 입니다.
 *
 * S3 저장과 서버 API 통신을 모두 다 성공해야 업로드 성공으로 판단합니다.
 * 둘 중 하나라도 성공하지 못하면 업로드 실패로 판단합니다.
 *
 * S3 저장 실패시 서버 API 통신은 시도되지 않습니다.
 *
 * @param uuid 샘플 UUID
 * @param file 업로드할 파일
 * @param bgSample 백그라운드 샘플
 * @return UpLoadResult
 */
internal suspend fun KtorDataSource.uploadBgSampleBody(
    uuid: String,
    file: File,
    bgSample: BgSample
): UploadResult {

    // The retention expiry comes from the current time and the configured retention hours, in UTC.
    // It is computed again for the perception request, so the two values can differ slightly.
    val getS3UrlRequest = UploadGetS3UrlRequest(
        fileType = FileType.JSON.value,
        uuid = uuid,
        target = S3Target.BACKGROUND.value,
        retentionExpiresAt = Date().toFutureByHours(preferenceManager.retentionPeriodHours, UTC)
    )
    // The when is used as an expression. A Failure returns from the whole function, so s3Data is
    // bound only to a Success value.
    val s3Data = when (val sub = getS3Url(getS3UrlRequest)) {
        is ApiResponse.Failure -> {
            logger.e(TAG, "upload abort - could not get s3 url - ${sub.error.message}", sub.error)
            // A null error message becomes an empty string. apiFailureResult, unlike the last
            // stage's mapping, gives 429 its own RateLimit variant.
            return apiFailureResult(sub.errorCode, sub.error.message ?: "")
        }

        is ApiResponse.Success -> sub.value
    }

    // S3 저장 시도
    try {
        // Every exception from this call is caught below, and only cancellation is let out again.
        val s3Response = submitFormWithBinaryData(
            s3Data = s3Data,
            file = file,
            client = s3HttpClient  // S3 전용 클라이언트 사용
        )
        // A response that arrives with a non-2xx status is not thrown, so it is checked here. For
        // example, 403 falls to AwsNetworkError, while 400 and 503 get their own variants.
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
        // Both timeout types give the same fixed message instead of the exception text.
        return UploadResult.AwsNetworkError("408 - timeout")
    } catch (e: TimeoutException) {
        logger.e(TAG, "S3 upload timeout: ${e.message}", e)
        return UploadResult.AwsNetworkError("408 - timeout")
    } catch (e: CancellationException) {
        // This sits before the general Exception branch, so a cancelled coroutine stops instead of
        // being reported as an S3 failure.
        throw e
    } catch (e: Exception) {
        logger.e(TAG, "upload abort - s3 upload fail: ${e.message}", e)
        return UploadResult.AwsNetworkError(e.message ?: "Unknown error")
    }

    // 백그라운드 퍼셉션 생성 시도
    val backgroundPerceptionCreateRequest = BackgroundPerceptionCreateRequest(
        uuid = uuid,
        perceiveTime = bgSample.timestamp.toStringFormat(timeZone = UTC),
        s3Key = s3Data.key,
        bucket = s3Data.bucket,
        retentionExpiresAt = Date().toFutureByHours(preferenceManager.retentionPeriodHours, UTC),
        locale = TimeZone.getDefault().id,
        trigger = bgSample.trigger
    )
    // This is reached only after S3 returned a 2xx status, so a failure here is reported even
    // though the file is already stored in S3.
    return when (val bgPerception = bgPerceptionCreate(backgroundPerceptionCreateRequest)) {
        is ApiResponse.Failure -> {
            logger.e(
                TAG,
                "upload abort - notify bg sample upload network error - ${bgPerception.error.message}",
                bgPerception.error
            )
            // 이 단계에서는 429를 별도로 구분하지 않습니다.
            val message = bgPerception.error.message ?: ""
            when (bgPerception.errorCode) {
                // Code 0 means a client-side network problem, and 502, 503 and 504 mean the server
                // is unreachable, as in apiFailureResult.
                0 -> UploadResult.ClientNetworkUnavailable(message)
                502, 503, 504 -> UploadResult.ServerNetworkUnavailable(message)
                409 -> UploadResult.OneStepApi409(message)
                else -> UploadResult.OneStepApiError(message)
            }
        }

        is ApiResponse.Success -> {
            // S3 저장 성공, API 통신 성공 - 업로드 성공
            UploadResult.Success
        }
    }
}

/**
 * Being private at top level, this is visible only in this file, and the sound file upload
 * declares its own copy. A null errorCode matches no branch and gives OneStepApiError.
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
