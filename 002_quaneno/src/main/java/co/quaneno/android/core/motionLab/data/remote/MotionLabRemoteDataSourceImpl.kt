/*
 * Implements the motion-lab remote calls with Ktor. Most calls go through one private helper that
 * runs the request on the IO dispatcher, turns a non-2xx response into a Failure that carries the
 * status, and turns a thrown exception into a Failure with no status. A recording upload goes
 * through these steps in order: get a presigned S3 URL, upload the file to S3 with a separate
 * client, optionally upload dual-task audio through the top-level extension function, then create
 * the perception record that points at the S3 keys. Failures of the upload steps are mapped to
 * UploadResult cases. Polling reuses the list endpoint, filtered by uuid.
 */
package co.quaneno.android.core.motionLab.data.remote

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.common.data.datasources.remote.ktor.ApiConstants
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthRemoteDataSourceImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.submitFormWithBinaryData
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.dto.DtoStatus
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.common.data.datasources.remote.models.requests.FileType
import co.quaneno.android.core.common.data.datasources.remote.models.requests.MotionMeasurementSelfReportRequest
import co.quaneno.android.core.common.data.datasources.remote.models.requests.S3Target
import co.quaneno.android.core.common.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import co.quaneno.android.core.common.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.common.data.datasources.remote.models.responses.MotionMeasurementResponse
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.UTC
import co.quaneno.android.core.common.utils.serialize
import co.quaneno.android.core.common.utils.toStringFormat
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.motionLab.data.remote.requests.InAppPerceptionCreateRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.io.File
import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.TimeoutException

/**
 * Returns the S3 key of the uploaded audio, or null when there is no audio or a handled failure
 * occurs. A null result lets the recording upload continue, with no audio key in the record.
 */
internal suspend fun OSTMotionMeasurement.uploadAudioIfNeeded(
    logger: OSTLogHandler,
    s3HttpClient: HttpClient,
    getS3Url: suspend (UploadGetS3UrlRequest) -> ApiResponse<GetS3UrlResponse>,
): String? = withContext(Dispatchers.IO) {

    // Only this activity type is checked for audio. Any other type returns null without a network
    // call.
    if (type != OSTActivityType.DUAL_TASK_WALK_SUBTRACT) return@withContext null

    val path = metadata.audioDataPath
    if (path.isNullOrBlank()) return@withContext null

    val file = File(path)
    // The file is checked before a presigned URL is requested, so no URL is fetched for a missing
    // or unreadable file.
    if (!file.exists() || !file.canRead()) {
        logger.w(
            AuthRemoteDataSourceImpl.TAG,
            "Audio upload abort – file not found or unreadable: ${file.path}"
        )
        return@withContext null
    }

    // The measurement's own id is used as the object id, with file type AUDIO and target IN_APP.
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

    // ApiResponse has only Success and Failure, as the exhaustive when expressions in the class
    // show, so this cast holds once the Failure branch has returned.
    val presign = (presignResponse as ApiResponse.Success).value

    // Only the two timeout types and IOException are caught here. Any other exception thrown by
    // the upload reaches the caller.
    val upload = try {
        presign.submitFormWithBinaryData(file, s3HttpClient)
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

    // The local file is removed only after a 2xx upload. If the delete fails it is logged, and the
    // key is still returned because the audio is already in S3.
    if (!file.delete()) {
        logger.w(
            AuthRemoteDataSourceImpl.TAG,
            "Uploaded audio but failed to delete local file: ${file.path}"
        )
    }
    return@withContext presign.key
}

/**
 * The motion-lab calls of the v2 API. Every call returns its failure instead of throwing; a failure
 * with an HTTP status carries it as errorCode.
 */
class MotionLabRemoteDataSourceImpl(
    private val httpClient: HttpClient,
    private val s3HttpClient: HttpClient,
    private var baseUrl: String,
    private val logger: OSTLogHandler,
) : MotionLabRemoteDataSource {

    /**
     * Runs request on httpClient and, on a 2xx status, reads the result with read. For example, a
     * 404 Not Found response gives Failure(IOException("getS3Url failed: HTTP 404 Not Found"),
     * 404). An exception thrown by the request or by read gives a Failure with no status, which
     * toUploadResult maps to ClientNetworkUnavailable.
     */
    private suspend fun <T> call(
        name: String,
        request: suspend HttpClient.() -> HttpResponse,
        read: suspend (HttpResponse) -> T,
    ): ApiResponse<T> = withContext(Dispatchers.IO) {
        try {
            val response = httpClient.request()
            if (response.status.isSuccess()) {
                ApiResponse.Success(read(response))
            } else {
                logger.w(TAG, "$name failed - ${response.status.value} ${response.status.description}")
                ApiResponse.Failure(
                    IOException("$name failed: HTTP ${response.status.value} ${response.status.description}"),
                    response.status.value,
                )
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    /**
     * The reified type lets setBody record the body's static type, which Ktor uses to pick a
     * serializer. The JSON content type is set before the body.
     */
    private inline fun <reified T : Any> HttpRequestBuilder.json(body: T) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    /**
     * Shared by the JSON upload and both audio paths. The request's file type and id choose which
     * presigned upload target comes back.
     */
    private suspend fun getS3Url(patientId: OSTPatientId, request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse> =
        call("getS3Url", { post("$baseUrl${ApiConstants.getS3UploadUrl(patientId.value)}") { json(request) } }) { it.body() }

    /**
     * Signed URL, then the gzipped recording to S3, then the audio of a dual-task walk, then the
     * perception record that links the uploaded key.
     */
    override suspend fun uploadInAppMotionMeasurement(
        patientId: OSTPatientId,
        uuid: String,
        motionMeasurement: OSTMotionMeasurement,
        file: File,
    ): UploadResult = withContext(Dispatchers.IO) {
        // If the URL cannot be fetched, the method returns here, before anything is uploaded to
        // S3.
        val presign = when (val response = getS3Url(patientId, UploadGetS3UrlRequest(FileType.JSON.value, uuid, S3Target.IN_APP.value))) {
            is ApiResponse.Failure -> {
                logger.e(TAG, "upload abort - could not get s3 url - ${response.error.message}", response.error)
                return@withContext response.toUploadResult()
            }
            is ApiResponse.Success -> response.value
        }
        // A non-null result is an S3 failure. It is returned as is, so no audio upload and no
        // perception record follow.
        uploadToS3(presign, file)?.let { return@withContext it }
        // An audio failure does not abort the upload. The record is created with a null audio key.
        val audioKey = motionMeasurement.uploadAudioIfNeeded(logger, s3HttpClient) { getS3Url(patientId, it) }

        val metadata = motionMeasurement.metadata
        // Missing metadata gets defaults: the locale falls back to the device's time zone id,
        // seconds to 0 and tags to an empty list. The time is formatted in UTC.
        val notify = inAppPerceptionCreate(
            patientId,
            InAppPerceptionCreateRequest(
                uuid = uuid,
                activityType = motionMeasurement.type,
                perceiveTime = motionMeasurement.timestamp.toStringFormat(timeZone = UTC),
                s3Key = presign.key,
                s3KeyAudio = audioKey,
                bucket = presign.bucket,
                locale = metadata.locale ?: TimeZone.getDefault().id,
                seconds = metadata.seconds ?: 0,
                tags = metadata.tags ?: emptyList(),
                customMetadata = motionMeasurement.customMetadata.serialize(),
                note = metadata.note,
                assistiveDevice = metadata.assistiveDevice,
                levelOfAssistance = metadata.levelOfAssistance,
                latitude = metadata.geoLat,
                longitude = metadata.geoLng,
                pedometer = metadata.steps,
                walkCourseLength = metadata.walkCourseLength,
            ),
        )
        // Success is reported only when the perception record is created. If this call fails, the
        // objects already uploaded to S3 stay there.
        when (notify) {
            is ApiResponse.Failure -> {
                logger.e(TAG, "upload abort - notify inApp upload error - ${notify.error.message}", notify.error)
                notify.toUploadResult()
            }
            is ApiResponse.Success -> UploadResult.Success
        }
    }

    /** Null when S3 took the file. Only 400 and 503 get their own results. */
    private suspend fun uploadToS3(presign: GetS3UrlResponse, file: File): UploadResult? = try {
        // For example, status 503 gives Aws503, while 403 gives AwsNetworkError("upload abort -
        // aws network fail - code=403").
        val status = presign.submitFormWithBinaryData(file, s3HttpClient).status
        if (status.isSuccess()) null else {
            val message = "upload abort - aws network fail - code=${status.value}"
            logger.w(TAG, message)
            when (status.value) {
                400 -> UploadResult.Aws400(message)
                503 -> UploadResult.Aws503(message)
                else -> UploadResult.AwsNetworkError(message)
            }
        }
    } catch (e: HttpRequestTimeoutException) {
        // Both timeout types report the text "408 - timeout", although no HTTP 408 response was
        // received.
        logger.e(TAG, "S3 upload timeout: ${e.message}", e)
        UploadResult.AwsNetworkError("408 - timeout")
    } catch (e: TimeoutException) {
        logger.e(TAG, "S3 upload timeout: ${e.message}", e)
        UploadResult.AwsNetworkError("408 - timeout")
    } catch (e: Exception) {
        // Any other exception, including an IOException, becomes AwsNetworkError with the
        // exception's message.
        logger.e(TAG, "upload abort - s3 upload fail: ${e.message}", e)
        UploadResult.AwsNetworkError(e.message ?: "Unknown error")
    }

    /** No status (or 0) means the device had no network; 502-504 mean the server side was unreachable. */
    private fun ApiResponse.Failure.toUploadResult(): UploadResult {
        // The message is empty when the exception has none.
        val message = error.message ?: ""
        return when (errorCode) {
            // A Failure built from a caught exception has no status, so it lands here. A 503 from
            // the API maps to ServerNetworkUnavailable, whereas a 503 from S3 becomes Aws503 in
            // uploadToS3.
            null, 0 -> UploadResult.ClientNetworkUnavailable(message)
            502, 503, 504 -> UploadResult.ServerNetworkUnavailable(message)
            429 -> UploadResult.RateLimit(message)
            409 -> UploadResult.OneStepApi409(message)
            else -> UploadResult.OneStepApiError(message)
        }
    }

    /**
     * The response body is ignored, because the read lambda returns Unit.
     */
    override suspend fun inAppPerceptionCreate(patientId: OSTPatientId, request: InAppPerceptionCreateRequest): ApiResponse<Unit> =
        call("inAppPerceptionCreate", { post("$baseUrl${ApiConstants.createInAppPerception(patientId.value)}") { json(request) } }) { }

    /** S3 only: no perception record is made for the audio file. */
    override suspend fun uploadSoundFile(patientId: OSTPatientId, file: File, recordingUUID: String): UploadResult =
        when (val response = getS3Url(patientId, UploadGetS3UrlRequest(FileType.AUDIO.value, recordingUUID, S3Target.IN_APP.value))) {
            is ApiResponse.Failure -> response.toUploadResult()
            is ApiResponse.Success -> uploadToS3(response.value, file) ?: UploadResult.Success
        }

    /**
     * Polls the measurement list until the measurement is DONE. Only a not-yet-done result is
     * polled again; an HTTP error, an empty list (404) or an exception ends polling at once. The
     * deadline is checked between attempts.
     */
    override suspend fun getMotionMeasurement(
        patientId: OSTPatientId,
        uuid: String,
        timeout: Long,
        interval: Long,
    ): ApiResponse<MotionMeasurementDto> {
        // Times are compared on the wall clock in milliseconds, and delay also takes milliseconds.
        // With timeout 30000 and interval 2000, there are at most about 15 attempts, and fewer
        // when requests are slow. The last delay can run past the deadline.
        val start = System.currentTimeMillis()
        while (System.currentTimeMillis() < start + timeout) {
            // The list endpoint is filtered by uuid, with no cursor, order, limit, type or
            // modified filter.
            when (val response = getMotionMeasurements(patientId, null, null, null, modified = null, id = uuid)) {
                is ApiResponse.Failure -> return response
                is ApiResponse.Success -> {
                    // Only the first result is checked. Any further matches are ignored.
                    val result = response.value.results.firstOrNull()
                        ?: return ApiResponse.Failure(Exception("Not found"), 404)
                    // Any other status is polled again after interval.
                    if (result.status == DtoStatus.DONE.value) return ApiResponse.Success(result)
                }
            }
            delay(interval)
        }
        logger.w(TAG, "analyzeSample - timeout")
        // This Failure carries no status, unlike the 404 returned for an empty list.
        return ApiResponse.Failure(TimeoutException("Analysis timed out"))
    }

    /** Null filters are left out of the query; the type is sent by its serialized name. */
    override suspend fun getMotionMeasurements(
        patientId: OSTPatientId,
        cursor: String?,
        descending: Boolean?,
        limit: Int?,
        type: OSTActivityType?,
        modified: String?,
        id: String?,
    ): ApiResponse<MotionMeasurementResponse> =
        call("getMotionMeasurements", {
            get("$baseUrl${ApiConstants.motionMeasurementsList(patientId.value)}") {
                // The query names differ from the parameter names: cursor is sent as next_cursor,
                // descending as desc, modified as modified_after and id as uuid.
                parameter("next_cursor", cursor)
                parameter("desc", descending)
                parameter("limit", limit)
                parameter("type", type?.serializedName)
                parameter("modified_after", modified)
                parameter("uuid", id)
            }
        }) { it.body() }

    /** Only the fields given are sent; enums go as their value. */
    override suspend fun updateMotionMeasurement(
        patientId: OSTPatientId,
        perceptionId: String,
        notes: String?,
        tags: List<String>?,
        levelOfAssistance: OSTLevelOfAssistance?,
        assistiveDevice: OSTAssistiveDevice?,
        customMetadata: Map<String, Any>?,
    ): ApiResponse<Any> {
        // Null arguments add no key, so a call with every field null sends an empty object. For
        // example, notes "x" and tags ["a"] give {"note":"x","tags":["a"]}.
        val body = buildJsonObject {
            notes?.let { put("note", it) }
            tags?.let { putJsonArray("tags") { it.forEach { tag -> add(tag) } } }
            levelOfAssistance?.let { put("level_of_assistance", it.value) }
            assistiveDevice?.let { put("assistive_device", it.value) }
            // The custom metadata is nested as a JSON object under custom_metadata, built from the
            // serialized map.
            customMetadata?.let { put("custom_metadata", JsonObject(it.serialize())) }
        }
        // The result is only Success or Failure, because the response body is discarded.
        return call("updateMotionMeasurement", {
            patch("$baseUrl${ApiConstants.inAppPerception(patientId.value, perceptionId)}") { json(body) }
        }) { }
    }

    /**
     * Uses the same per-perception path that updateMotionMeasurement patches, addressed here by
     * uuid.
     */
    override suspend fun deleteMotionMeasurement(patientId: OSTPatientId, uuid: String): ApiResponse<Any> =
        call("deleteMotionMeasurement", { delete("$baseUrl${ApiConstants.inAppPerception(patientId.value, uuid)}") }) { }

    override suspend fun motionMeasurementSelfReport(
        patientId: OSTPatientId,
        uuid: String,
        body: MotionMeasurementSelfReportRequest,
    ): ApiResponse<Any> =
        call("motionMeasurementSelfReport", { post("$baseUrl${ApiConstants.selfReport(patientId.value, uuid)}") { json(body) } }) { }

    override suspend fun updateWalkCourseLength(
        patientId: OSTPatientId,
        perceptionId: String,
        walkCourseLength: OSTWalkCourseLength,
    ): ApiResponse<Any> =
        call("updateWalkCourseLength", {
            // The whole OSTWalkCourseLength object is serialized as the body, not a single field.
            patch("$baseUrl${ApiConstants.walkCourseLength(patientId.value, perceptionId)}") { json(walkCourseLength) }
        }) { }

    companion object {
        /**
         * Used for this class's logs. uploadAudioIfNeeded logs under AuthRemoteDataSourceImpl.TAG
         * instead.
         */
        private const val TAG = "MotionLabRemoteDataSourceImpl"
    }
}
