/*
 * Uploads a measurement's local WAV recording to S3 in two steps. It first asks the backend for a
 * pre-signed target through getS3Url, then posts the file with submitFormWithBinaryData on the
 * separate s3HttpClient. Only dual-task subtract walks with a readable audio file go ahead. The
 * failures it handles are logged and give null; on success the local file is deleted and the S3
 * key is returned.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.FileType
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.S3Target
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.internal.utils.UTC
import co.quaneno.android.core.internal.utils.toFutureByHours
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeoutException

/**
 * Returns the S3 object key, or null when the upload is skipped or fails. Exceptions other than
 * the caught timeout and I/O types propagate to the caller.
 */
internal suspend fun KtorDataSource.uploadAudioIfNeededRequest(
    measurement: OSTMotionMeasurement
): String? {
    // Gate: only DUAL_TASK_WALK_SUBTRACT with non-blank audioDataPath
    if (measurement.type != OSTActivityType.DUAL_TASK_WALK_SUBTRACT) return null
    // A null path and a blank path both end the call with null before any network work.
    val audioPath = measurement.metadata.audioDataPath ?: return null
    if (audioPath.isBlank()) return null

    // Verify file exists & is readable
    val wavFile = File(audioPath)
    if (!wavFile.exists() || !wavFile.canRead()) {
        logger.w(KtorDataSource.TAG, "Audio upload abort – file not found or unreadable: ${wavFile.path}")
        return null
    }

    // Step 1 – ask backend for S3 pre-sign
    val s3Request = UploadGetS3UrlRequest(
        FileType.AUDIO.value,
        measurement.id,
        S3Target.IN_APP.value,
        Date().toFutureByHours(preferenceManager.retentionPeriodHours, UTC)
    )

    // The expiry in the request is built from the current date, retentionPeriodHours and UTC.
    val s3Resp = getS3Url(s3Request)
    // A Success is cast to GetS3UrlResponse; a value of any other type would throw a
    // ClassCastException that is not caught here.
    val s3Prepare = when (s3Resp) {
        is ApiResponse.Success -> s3Resp.value as GetS3UrlResponse
        is ApiResponse.Failure -> {
            logger.e(KtorDataSource.TAG, "Audio upload abort – could not get S3 URL", s3Resp.error)
            return null
        }
    }

    // Step 2 – upload to S3 via the S3 client
    val awsResponse: HttpResponse = try {
        // HttpRequestTimeoutException is caught before IOException, so a timeout gets its own log
        // message.
        submitFormWithBinaryData(s3Prepare, wavFile, s3HttpClient)
    }catch (e: HttpRequestTimeoutException) {
        logger.e(KtorDataSource.TAG, "Audio upload timeout", e)
        return null
    } catch (t: TimeoutException) {
        logger.e(KtorDataSource.TAG, "Audio upload timed out", t)
        return null
    }catch (e: IOException) {
        logger.e(KtorDataSource.TAG, "Audio upload I/O error", e)
        return null
    }

    // After a non-2xx reply from S3 the local file is kept and null is returned.
    if (!awsResponse.status.isSuccess()) {
        logger.w(KtorDataSource.TAG, "Audio upload AWS error – HTTP ${awsResponse.status.value}")
        return null
    }

    // Success → clean up local file
    if (!wavFile.delete())
        logger.w(KtorDataSource.TAG, "Uploaded audio but failed to delete local file: ${wavFile.path}")

    // The key comes from the pre-sign response, not from the S3 reply.
    return s3Prepare.key
}
