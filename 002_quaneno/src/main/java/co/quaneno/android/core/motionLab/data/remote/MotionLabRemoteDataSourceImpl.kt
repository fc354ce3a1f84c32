package co.quaneno.android.core.motionLab.data.remote

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthRemoteDataSourceImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.submitFormWithBinaryData
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.requests.FileType
import co.quaneno.android.core.common.data.datasources.remote.models.requests.S3Target
import co.quaneno.android.core.common.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import co.quaneno.android.core.common.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeoutException

/**
 * Returns the S3 key of the uploaded audio, or null when there is nothing to upload or any step
 * fails; exceptions other than the caught timeout and I/O errors reach the caller.
 */
internal suspend fun OSTMotionMeasurement.uploadAudioIfNeeded(
    logger: OSTLogHandler,
    s3HttpClient: HttpClient,
    getS3Url: suspend (UploadGetS3UrlRequest) -> ApiResponse<GetS3UrlResponse>,
): String? = withContext(Dispatchers.IO) {

    // Only this activity type gets an audio upload; every other type returns null.
    if (type != OSTActivityType.DUAL_TASK_WALK_SUBTRACT) return@withContext null

    val path = metadata.audioDataPath
    if (path.isNullOrBlank()) return@withContext null

    val file = File(path)
    // Checked before asking for a presigned URL, so no URL is requested for a missing or
    // unreadable file.
    if (!file.exists() || !file.canRead()) {
        logger.w(
            AuthRemoteDataSourceImpl.TAG,
            "Audio upload abort – file not found or unreadable: ${file.path}"
        )
        return@withContext null
    }

    val s3UrlRequest = UploadGetS3UrlRequest(
        FileType.AUDIO.value,
        id,
        S3Target.IN_APP.value
    )
    val presignResponse = getS3Url(s3UrlRequest)

    if (presignResponse is ApiResponse.Failure) {
        logger.e(
            AuthRemoteDataSourceImpl.TAG,
            "Audio upload abort – could not get S3 URL",
            (presignResponse as ApiResponse.Failure).error
        )
        return@withContext null
    }

    val presign = (presignResponse as ApiResponse.Success).value

    val upload = try {
        // The file is sent with the presigned form fields through the separate S3 client.
        submitFormWithBinaryData(presign, file, s3HttpClient)
    } catch (e: HttpRequestTimeoutException) {
        logger.e(AuthRemoteDataSourceImpl.TAG, "Audio upload timeout", e)
        return@withContext null
    } catch (e: TimeoutException) {
        logger.e(AuthRemoteDataSourceImpl.TAG, "Audio upload timed out", e)
        return@withContext null
    } catch (e: IOException) {
        logger.e(AuthRemoteDataSourceImpl.TAG, "Audio upload I/O error", e)
        return@withContext null
    }

    if (!upload.status.isSuccess()) {
        logger.w(
            AuthRemoteDataSourceImpl.TAG,
            "Audio upload AWS error – HTTP ${upload.status.value}"
        )
        return@withContext null
    }

    // Deleted only after a successful status, so every failed attempt leaves the recording on
    // disk. A failed delete is logged but still returns the key.
    if (!file.delete()) {
        logger.w(
            AuthRemoteDataSourceImpl.TAG,
            "Uploaded audio but failed to delete local file: ${file.path}"
        )
    }
    return@withContext presign.key
}
