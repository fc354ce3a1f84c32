/*
 * Implements the remote data source over Ktor. Every suspend override runs in
 * withContext(Dispatchers.IO), builds its URL by appending a fixed path to the mutable baseUrl,
 * makes one HTTP call through httpClient and turns the outcome into an ApiResponse or
 * UploadResult, with most exceptions caught and returned as Failure. Success means a 2xx status,
 * after which the body is decoded into the declared response type. The in-app upload chains three
 * calls in a required order: a signed-URL request to the backend, a multipart POST of the file to
 * S3 through s3HttpClient, then a backend record that links the S3 key. preferenceManager supplies
 * the retention period for both backend calls of that upload.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.monitoring.data.remote.responses.DailyBackgroundMeasurementResponse
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.InsightsDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.NormsDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.ParametersDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.StatelessInsightsDto
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.BackgroundPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.DailyStepsBody
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.DeviceInfoRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.FileType
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.InAppPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.NormsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.S3Target
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UpdateWalkingBoutsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.NoRetentionDataRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.StatelessInsightsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.AnalyticsJwtResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.BackgroundWalkDataResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectAsClinicianResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.MotionMeasurementResponse
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.UTC
import co.quaneno.android.core.internal.utils.serialize
import co.quaneno.android.core.internal.utils.toFutureByHours
import co.quaneno.android.core.internal.utils.toStringFormat

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.headers
import io.ktor.http.isSuccess

import java.io.File
import java.io.IOException
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ktor implementation of [RemoteDataSource].
 *
 * This class handles the low-level mechanics of communicating with the OneStep backend using Ktor.
 * It maps specific API requests to HTTP calls and converts the responses into response models,
 * handling serialization and error cases.
 *
 * @property httpClient The standard Ktor client used for JSON API interaction.
 * @property s3HttpClient The Ktor client used for uploading files to S3.
 * @property baseUrl The base URL of the OneStep API (can be overridden).
 * @property logger Handler for logging network activity.
 * @property preferenceManager Local storage for preferences like retention policies.
 */
internal class KtorDataSource constructor(
    internal val httpClient: HttpClient,
    internal val s3HttpClient: HttpClient,
    internal var baseUrl: String,
    internal val logger: OSTLogHandler,
    internal val preferenceManager: PreferenceManager,
) : RemoteDataSource {

    /**
     * Updates the base URL used by the Ktor client.
     *
     * @param baseUrl The new API base URL.
     */
    override fun overrideBaseUrl(baseUrl: String) {
        // Only the field is replaced, and each request reads baseUrl when it builds its URL, so
        // the new value applies to requests built afterwards. A change between the signed-URL call
        // and the record call of an upload would send them to different hosts. Every path below is
        // appended with no separator, so the value needs a trailing slash.
        this.baseUrl = baseUrl
    }

    /**
     * Uploads a sound file recorded for a measurement.
     *
     * @param file The audio file to upload.
     * @param recordingUUID The UUID of the measurement.
     * @return UploadResult describing success or the specific error.
     */
    override suspend fun uploadSoundFile(file: File, recordingUUID: String): UploadResult = withContext(Dispatchers.IO) {
        // Delegates to uploadSoundFileBody, which takes the UUID first and the file second, the
        // reverse of this signature; keep that order in mind if either signature changes.
        uploadSoundFileBody(recordingUUID, file)
    }

    override suspend fun getMotionMeasurement(
        uuid: String,
        timeout: Long,
        interval: Long,
    ): OSTResult<MotionMeasurementDto> = withContext(Dispatchers.IO) {
        // This is not a recursive call: the arguments are passed as (Long, Long, String), which
        // cannot match this override's (String, Long, Long), so another function of the same name
        // is chosen.
        getMotionMeasurement(timeout, interval, uuid)
    }

    override suspend fun getMotionMeasurements(
        nextCursor: String?,
        descending: Boolean?,
        limit: Int?,
        type: OSTActivityType?,
        modifiedAfter: String?,
        uuid: String?,
    ): ApiResponse<MotionMeasurementResponse> = withContext(Dispatchers.IO) {
        try {
            // Ktor's parameter() adds a query parameter only when the value is non-null, so every
            // null argument is left off the URL rather than sent as the text null. type is sent by
            // its serializedName, so a null type also drops the filter.
            val response: HttpResponse = httpClient.get("${baseUrl}sdk/v1/data/measurement/list/") {
                parameter("next_cursor", nextCursor)
                parameter("desc", descending)
                parameter("limit", limit)
                parameter("type", type?.serializedName)
                parameter("modified_after", modifiedAfter)
                parameter("uuid", uuid)
            }
            if (response.status.isSuccess()) {
                // isSuccess() covers 200 to 299. body() decodes the JSON into
                // MotionMeasurementResponse, and a decoding error throws into the catch below, so
                // a 2xx response with a bad body still ends as a Failure.
                val responseBody: MotionMeasurementResponse = response.body()
                logger.i(TAG, "getMotionMeasurements Success - ${response.status.value} ${response.status.description}")
                return@withContext ApiResponse.Success(responseBody)
            } else {
                logger.w(TAG, "getMotionMeasurements Failed - ${response.status.value} ${response.status.description}")
                // No errorCode argument is passed here, unlike getS3Url, so the status is kept
                // only in the message text, for example HTTP 404 Not Found.
                return@withContext ApiResponse.Failure(IOException("Failed to get motion measurements: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            // Returns the caught exception unwrapped, so callers see its original type rather than
            // an IOException.
            ApiResponse.Failure(e)
        }
    }

    override suspend fun updateMotionMeasurement(
        uuid: String,
        note: String?,
        tags: List<String>?,
        levelOfAssistance: OSTLevelOfAssistance?,
        assistiveDevice: OSTAssistiveDevice?,
    ): ApiResponse<*> = withContext(Dispatchers.IO) {
        updateMotionMeasurement(note, tags, levelOfAssistance, assistiveDevice, uuid)
    }


    override suspend fun deleteMotionMeasurement(uuid: String): ApiResponse<*> = withContext(Dispatchers.IO) {
        try {
            // The delete uses the same in-app perception path that uploadInAppMotionMeasurement
            // posts to, with the UUID as the last segment and no trailing slash.
            val response: HttpResponse = httpClient.delete("${baseUrl}sdk/v1/data_collection/perception/inapp/$uuid")

            if (response.status.isSuccess()) {
                // The success body is decoded as Any and passed on untyped. If decoding throws,
                // the catch turns the delete into a Failure even though the server answered with a
                // 2xx status.
                val responseBody: Any = response.body()
                logger.i(TAG, "deleteMotionMeasurement Success - ${response.status.value} ${response.status.description}")
                return@withContext ApiResponse.Success(responseBody)
            } else {
                logger.w(TAG, "deleteMotionMeasurement Failed - ${response.status.value} ${response.status.description}")
                return@withContext ApiResponse.Failure(IOException("Failed to get delete measurements: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun uploadBgSample(uuid: String, bgSample: BgSample, file: File): UploadResult = withContext(Dispatchers.IO) {
        // Delegates to uploadBgSampleBody, which takes the file before the sample, a different
        // order from this signature.
        uploadBgSampleBody(uuid, file, bgSample)
    }

    /**
     * Uploads a complete motion measurement (JSON data + audio) to S3 and notifies the backend.
     *
     * Workflow:
     * 1. Request an upload URL (`getS3Url`).
     * 2. Upload the audio if needed (`uploadAudioIfNeeded`).
     * 3. Upload the JSON data to S3.
     * 4. Send a `POST` request to `sdk/v1/data_collection/perception/inapp/` to save the metadata and link the S3 file.
     *
     * @param uuid The measurement UUID.
     * @param motionMeasurement The measurement object.
     * @param file The gzipped JSON file containing raw sensor data.
     */
    override suspend fun uploadInAppMotionMeasurement(
        uuid: String,
        motionMeasurement: OSTMotionMeasurement,
        file: File,
    ): UploadResult =
        withContext(Dispatchers.IO) {
            // Step 1: Acquire Signed URL
            val response = getS3Url(
                UploadGetS3UrlRequest(
                    fileType = FileType.JSON.value,
                    uuid = uuid,
                    target = S3Target.IN_APP.value,
                    retentionExpiresAt = Date().toFutureByHours(preferenceManager.retentionPeriodHours, UTC),
                ),
            )
            // Upload the audio if needed; this happens before the URL response is checked
            val audioKey = uploadAudioIfNeeded(motionMeasurement)
            // A failed URL request maps its errorCode to an UploadResult. For example, a 503 from
            // getS3Url gives ServerNetworkUnavailable with the message Failed to get URL: HTTP 503
            // Service Unavailable.
            when (response) {
                // Handle URL acquisition failure
                is ApiResponse.Failure -> {
                    logger.e(TAG, "upload abort - could not get s3 url - ${response.error.message}", response.error)
                    // Codes 0 and null both map to ClientNetworkUnavailable. getS3Url passes a
                    // code only for non-2xx responses, and the Failure built in its catch has no
                    // code argument.
                    return@withContext when (response.errorCode) {
                        0 -> UploadResult.ClientNetworkUnavailable(response.error.message ?: "")
                        502, 503, 504 -> UploadResult.ServerNetworkUnavailable(response.error.message ?: "")
                        429 -> UploadResult.RateLimit(response.error.message ?: "")
                        409 -> UploadResult.OneStepApi409(response.error.message ?: "")
                        null -> UploadResult.ClientNetworkUnavailable(response.error.message ?: "")
                        else -> UploadResult.OneStepApiError(response.error.message ?: "")
                    }
                }
                // Step 2: Upload data to S3
                is ApiResponse.Success -> {
                    // s3data carries the form fields for the S3 POST, plus the key and bucket that
                    // the backend record uses later.
                    val s3data = response.value
                    try {
                        // Perform multipart form upload to AWS S3
                        val awsResponse = submitFormWithBinaryData(s3data, file, s3HttpClient)

                        // Any non-2xx S3 status aborts before the backend is told about the file,
                        // so no record is created for an object that was not stored. Only 400 and
                        // 503 have their own results; for example, 403 gives AwsNetworkError with
                        // the text upload abort - aws network fail - code=403.
                        when (awsResponse.status.isSuccess()) {
                            false -> {
                                val errorMsg = "upload abort - aws network fail - code=${awsResponse.status.value}"
                                logger.w(TAG, errorMsg)
                                return@withContext when (awsResponse.status.value) {
                                    400 -> UploadResult.Aws400(errorMsg)
                                    503 -> UploadResult.Aws503(errorMsg)
                                    else -> UploadResult.AwsNetworkError(errorMsg)
                                }
                            }
                            // A 2xx status does nothing here and falls through past the try block
                            // to the backend notification.
                            true -> { }
                        }
                    } catch (e: HttpRequestTimeoutException) {
                        // Both timeout types must stay above the general Exception catch; moved
                        // below it, they would never be reached, and the fixed 408 - timeout text
                        // would be lost.
                        logger.e(TAG, "S3 upload timeout (in app): ${e.message}", e)
                        return@withContext UploadResult.AwsNetworkError("408 - timeout")
                    } catch (e: TimeoutException) {
                        logger.e(TAG, "S3 upload timeout (in app): ${e.message}", e)
                        return@withContext UploadResult.AwsNetworkError("408 - timeout")
                    } catch (e: Exception) {
                        logger.e(TAG, "upload abort - s3 upload fail (in app): ${e.message}", e)
                        // Any other failure, including an unreadable file, keeps the exception's
                        // message, or a fixed text when that message is null.
                        return@withContext UploadResult.AwsNetworkError(e.message ?: "Unknown error (in app)")
                    }

                    // Step 3: Notify OneStep Backend
                    val notifyResponse =
                        inAppPerceptionCreate(
                            InAppPerceptionCreateRequest(
                                uuid = uuid,
                                activityType = motionMeasurement.type,
                                perceiveTime = motionMeasurement.timestamp.toStringFormat(timeZone = UTC),
                                s3Key = s3data.key,
                                s3KeyAudio = audioKey,
                                bucket = s3data.bucket,
                                locale = TimeZone.getDefault().id,
                                seconds = motionMeasurement.metadata.seconds ?: 0,
                                tags = motionMeasurement.metadata.tags.orEmpty(),
                                customMetadata = motionMeasurement.customMetadata.serialize(),
                                retentionExpiresAt = Date().toFutureByHours(preferenceManager.retentionPeriodHours, UTC),
                                note = motionMeasurement.metadata.note,
                                assistiveDevice = motionMeasurement.metadata.assistiveDevice,
                                levelOfAssistance = motionMeasurement.metadata.levelOfAssistance,
                                latitude = motionMeasurement.metadata.geoLat,
                                longitude = motionMeasurement.metadata.geoLng,
                                pedometer = motionMeasurement.metadata.steps,
                            ),
                        )
                    // Handle notification response
                    when (notifyResponse) {
                        is ApiResponse.Failure -> {
                            // The record sent above computes retentionExpiresAt again from a fresh
                            // Date(), so it can differ slightly from the value in the signed-URL
                            // request. seconds defaults to 0 and tags to an empty list when the
                            // metadata lacks them, and locale carries the device's default time
                            // zone ID.
                            logger.e(TAG, "upload abort - notify inApp upload network error - ${notifyResponse.error.message}", notifyResponse.error)
                            // This when is the last expression of the Success branch, which is the
                            // last expression of the outer when, so its UploadResult becomes the
                            // block's result without a return. The file is already in S3 when this
                            // fails, yet the same status mapping applies; for example, 409 gives
                            // OneStepApi409.
                            when (notifyResponse.errorCode) {
                                0 -> UploadResult.ClientNetworkUnavailable(notifyResponse.error.message ?: "")
                                502, 503, 504 -> UploadResult.ServerNetworkUnavailable(notifyResponse.error.message ?: "")
                                409 -> UploadResult.OneStepApi409(notifyResponse.error.message ?: "")
                                null -> UploadResult.ClientNetworkUnavailable(notifyResponse.error.message ?: "")
                                else -> UploadResult.OneStepApiError(notifyResponse.error.message ?: "")
                            }
                        }

                        is ApiResponse.Success -> UploadResult.Success
                    }
                }
            }
        }

    private suspend fun uploadAudioIfNeeded(motionMeasurement: OSTMotionMeasurement): String? = withContext(Dispatchers.IO) {
        // Delegates to uploadAudioIfNeededRequest. The returned key becomes s3KeyAudio in the
        // in-app record, and a null result is passed through unchanged.
        uploadAudioIfNeededRequest(motionMeasurement)
    }

    override suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response> = withContext(Dispatchers.IO) {
        try {
            logger.d(TAG, "connect v2")
            // Sends args as the JSON body of a POST to the auth connect path.
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/auth/connect/") {
                contentType(ContentType.Application.Json)
                setBody(args)
            }
            if (response.status.isSuccess()) {
                val responseBody: ConnectV2Response = response.body()
                logger.d(TAG, "connect v2 success")
                return@withContext ApiResponse.Success(responseBody)
            } else {
                // On failure the response body text is read and appended to the message, so server
                // error details reach the caller. No errorCode is set.
                val errorText = response.bodyAsText()
                return@withContext ApiResponse.Failure((IOException("Failed to connect v2: HTTP ${response.status.value} ${response.status.description}, $errorText")))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun connectAsClinician(distinctId: String): ApiResponse<ConnectAsClinicianResponse> = withContext(Dispatchers.IO) {
        try {
            logger.d(TAG, "connect as user for participant: - ${distinctId.takeLast(4)}") // only the tail of the distinct id is logged
            // The distinctId goes straight into the path. The POST declares a JSON content type
            // but sends no body.
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/auth/connect_as_user/$distinctId") {
                contentType(ContentType.Application.Json)
            }
            if (response.status.isSuccess()) {
                val responseBody: ConnectAsClinicianResponse = response.body()
                logger.d(TAG, "connect as user success")
                return@withContext ApiResponse.Success(responseBody)
            } else {
                val errorText = response.bodyAsText()
                return@withContext ApiResponse.Failure((IOException("Failed to connect as user: HTTP ${response.status.value} ${response.status.description}, $errorText")))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun updateProfile(args: NetworkUpdateProfile): ApiResponse<Unit> = withContext(Dispatchers.IO) {
        try {
            // PATCH whose response body is never read: a 2xx status gives Success(Unit), and any
            // other status gives a Failure without a code.
            val response: HttpResponse = httpClient.patch("${baseUrl}sdk/v1/patient/profile/") {
                contentType(ContentType.Application.Json)
                setBody(args)
            }

            if (response.status.isSuccess()) {
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(IOException("Failed to update profile: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun updateDeviceInfo(request: DeviceInfoRequest): ApiResponse<Unit> = withContext(Dispatchers.IO) {
        try {
            // Same pattern as updateProfile, aimed at the agent config path: only the status
            // decides the result.
            val response: HttpResponse = httpClient.patch("${baseUrl}sdk/v1/config/agent/") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(IOException("Failed to update device info: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun getBackgroundWalks(
        limit: Int,
        nextCursor: String?,
        modifiedAfter: String?,
        descending: Boolean,
    ): ApiResponse<BackgroundWalkDataResponse> = withContext(Dispatchers.IO) {
        try {
            // Unlike getMotionMeasurements, limit and descending are non-null here and always
            // sent, while nextCursor and modifiedAfter are dropped from the query when null.
            val response: HttpResponse = httpClient.get("${baseUrl}sdk/v1/data/background/list/") {
                parameter("limit", limit)
                parameter("next_cursor", nextCursor)
                parameter("desc", descending)
                parameter("modified_after", modifiedAfter)
            }
            if (response.status.isSuccess()) {
                val responseBody: BackgroundWalkDataResponse = response.body()
                logger.i(TAG, "getWalks Success - ${response.status.value} ${response.status.description}")

                ApiResponse.Success(responseBody)
            } else {
                logger.w(TAG, "getWalks Failed - ${response.status.value} ${response.status.description}")

                ApiResponse.Failure(IOException("Failed to get walks: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun getFeatures(): ApiResponse<FeaturesResponse> = withContext(Dispatchers.IO) {
        try {
            // This path has no trailing slash, unlike most literal paths in this class.
            val response: HttpResponse = httpClient.get("${baseUrl}sdk/v1/config/features")
            if (response.status.isSuccess()) {
                val responseBody: FeaturesResponse = response.body()
                ApiResponse.Success(responseBody)
            } else {
                ApiResponse.Failure(IOException("Failed to connect: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            // The exception is wrapped in an IOException with the original as its cause, so every
            // Failure from this method holds an IOException. Most other methods here return the
            // raw exception instead.
            ApiResponse.Failure(
                IOException(
                    "Network error: ${e.localizedMessage}",
                    e,
                ),
            )
        }
    }

    override suspend fun updateWalkingBouts(
        request: UpdateWalkingBoutsRequest,
    ): ApiResponse<Unit> = withContext(Dispatchers.IO) {
        try {
            // Logs the whole request at debug level through its toString.
            logger.d(TAG, "updating walking bouts: - $request")

            // Walking bouts are posted as JSON to the pedometer steps path, and the response body
            // is not read.
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/pedometer/steps/") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                logger.d(TAG, "update walking bouts success")
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(IOException("Failed to update walking bouts: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun updateDailySteps(request: DailyStepsBody): ApiResponse<Unit> = withContext(Dispatchers.IO) {
        try {
            // Daily steps go to the daily health data path. Only the status decides Success(Unit)
            // or Failure.
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/health_data/daily/") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(IOException("Failed to update daily steps: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    /**
     * On a non-2xx status the Failure carries the HTTP status as its errorCode, which the
     * code-based mapping in uploadInAppMotionMeasurement uses.
     */
    internal suspend fun getS3Url(request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse> = withContext(Dispatchers.IO) {
        try {
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/data_collection/perception/signed_s3_upload_url/") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (response.status.isSuccess()) {
                val responseBody: GetS3UrlResponse =
                    response.body()

                ApiResponse.Success(responseBody)
            } else {
                // The status code passed here is what lets the upload flow tell 409, 429 and 502
                // to 504 apart; for example, 429 becomes RateLimit there.
                ApiResponse.Failure(
                    IOException("Failed to get URL: HTTP ${response.status.value} ${response.status.description}"),
                    response.status.value,
                )
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    /**
     * Creates the backend record for an in-app upload. The status code passed on failure feeds the
     * second mapping in uploadInAppMotionMeasurement.
     */
    override suspend fun inAppPerceptionCreate(request: InAppPerceptionCreateRequest): ApiResponse<Unit> = withContext(Dispatchers.IO) {
        try {
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/data_collection/perception/inapp/") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            if (response.status.isSuccess()) {
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(
                    IOException("Failed to notify: HTTP ${response.status.value} ${response.status.description}"),
                    response.status.value,
                )
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    /**
     * Has the same shape as inAppPerceptionCreate but posts to the background perception path. The
     * declared type is ApiResponse<*>, but it only builds Success(Unit) or a Failure that carries
     * the status code.
     */
    override suspend fun bgPerceptionCreate(request: BackgroundPerceptionCreateRequest): ApiResponse<*> = withContext(Dispatchers.IO) {
        try {
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/data_collection/perception/background/") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            if (response.status.isSuccess()) {
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(
                    IOException("Failed to notify: HTTP ${response.status.value} ${response.status.description}"),
                    response.status.value,
                )
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun getNorms(request: NormsRequest): ApiResponse<NormsDto> = withContext(Dispatchers.IO) {
        try {
            // Norms are requested with a POST that carries the request as JSON, not with a GET.
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/motion/norms/") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            if (response.status.isSuccess()) {
                val responseBody: NormsDto = response.body()
                ApiResponse.Success(responseBody)
            } else {
                ApiResponse.Failure(IOException("Failed to get norms: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(
                IOException("Network error: ${e.localizedMessage}", e),
            )
        }
    }

    /**
     * Gets the motion metadata parameters.
     */
    override suspend fun getMetadata(): ApiResponse<ParametersDto> = withContext(Dispatchers.IO) {
        try {
            // A GET with no parameters. Both failure paths hold an IOException, since exceptions
            // are wrapped as in getFeatures.
            val response: HttpResponse = httpClient.get("${baseUrl}sdk/v1/motion/metadata/")
            if (response.status.isSuccess()) {
                val responseBody: ParametersDto =
                    response.body()
                ApiResponse.Success(responseBody)
            } else {
                ApiResponse.Failure(IOException("Failed to get metadata: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(
                IOException("Network error: ${e.localizedMessage}", e),
            )
        }
    }

    /**
     * Gets insights for a specific measurement.
     */
    override suspend fun getInsights(uuid: String): ApiResponse<InsightsDto> = withContext(Dispatchers.IO) {
        try {
            // The UUID sits between two slashes, so this path keeps a trailing slash after it.
            val response: HttpResponse = httpClient.get("${baseUrl}sdk/v1/motion/measurement_insights/$uuid/")
            if (response.status.isSuccess()) {
                val responseBody: InsightsDto = response.body()
                ApiResponse.Success(responseBody)
            } else {
                ApiResponse.Failure(IOException("Failed to get insights: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(
                IOException("Network error: ${e.localizedMessage}", e),
            )
        }
    }

    /**
     * Gets insights for the given data through the no-retention endpoint.
     */
    override suspend fun getStatelessInsights(uuid: String, data: NoRetentionDataRequest): ApiResponse<StatelessInsightsDto> = withContext(Dispatchers.IO) {
        try {
            val response: HttpResponse = httpClient.post("${baseUrl}sdk/v1/motion/measurement_insights_no_retention/") {
                contentType(ContentType.Application.Json)
                // The uuid and data are combined into one StatelessInsightsRequest body; unlike
                // getInsights, the uuid is not placed in the path.
                setBody(StatelessInsightsRequest(uuid, data))
            }
            if (response.status.isSuccess()) {
                val responseBody: StatelessInsightsDto =
                    response.body()
                ApiResponse.Success(responseBody)
            } else {
                ApiResponse.Failure(IOException("Failed to get insights: HTTP ${response.status.value} ${response.status.description}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(
                IOException("Network error: ${e.localizedMessage}", e),
            )
        }
    }

    override suspend fun getAnalyticsJwt(): ApiResponse<AnalyticsJwtResponse> = withContext(Dispatchers.IO) {
        try {
            // The path comes from ApiConstants and is joined to baseUrl with no separator, like
            // the literal paths.
            val response: HttpResponse = httpClient.get("${baseUrl}${ApiConstants.GET_ANALYTICS_JWT}")
            if (response.status.isSuccess()) {
                // The type argument on body() is given explicitly because no typed local variable
                // is declared to infer it from.
                ApiResponse.Success(response.body<AnalyticsJwtResponse>())
            } else {
                ApiResponse.Failure(IOException("Failed to get analytics jwt: HTTP ${response.status.value} ${response.status.description}"), response.status.value)
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun disconnect(): ApiResponse<Unit> = withContext(Dispatchers.IO) {
        try {
            // A POST with no body, where only the status matters. A non-2xx status carries its
            // code in the Failure.
            val response: HttpResponse = httpClient.post("${baseUrl}${ApiConstants.DISCONNECT}")
            if (response.status.isSuccess()) {
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(IOException("Failed to disconnect: HTTP ${response.status.value} ${response.status.description}"), response.status.value)
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun getDailyBackgroundMeasurements(modifiedAfter: String?): ApiResponse<DailyBackgroundMeasurementResponse> = withContext(Dispatchers.IO) {
        try {
            // modifiedAfter is left off the query when null, so the request then has no
            // modified_after filter.
            val response: HttpResponse = httpClient.get("${baseUrl}${ApiConstants.GET_DAILY_BACKGROUND_MEASUREMENTS}") {
                parameter("modified_after", modifiedAfter)
            }
            if (response.status.isSuccess()) {
                ApiResponse.Success(response.body<DailyBackgroundMeasurementResponse>())
            } else {
                ApiResponse.Failure(IOException("Failed to get daily background measurements: HTTP ${response.status.value} ${response.status.description}"), response.status.value)
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    override suspend fun updateWalkCourseLength(uuid: String, requestBody: OSTWalkCourseLength): ApiResponse<Any> = withContext(Dispatchers.IO) {
        try {
            // The UUID is appended directly after the ApiConstants path, so that constant must end
            // with whatever separator the server expects before it.
            val response: HttpResponse = httpClient.patch("${baseUrl}${ApiConstants.UPDATE_WALK_COURSE_LENGTH}$uuid") {
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }
            if (response.status.isSuccess()) {
                // Returns Success(Unit) although the declared type is ApiResponse<Any>; the
                // response body is not read.
                ApiResponse.Success(Unit)
            } else {
                ApiResponse.Failure(IOException("Failed to update walk course length: HTTP ${response.status.value} ${response.status.description}"), response.status.value)
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    companion object {
        /** Logging tag. Uses the simple name of the class. */
        val TAG: String = KtorDataSource::class.java.simpleName
    }

    /**
     * Helper to construct a multipart form request for S3 upload.
     *
     * It combines the form fields returned by the backend with the binary file content.
     *
     * @param s3Data The response from the `getS3Url` call containing the upload form fields.
     * @param file The binary file to upload.
     * @param client The HTTP client used for the S3 upload.
     */
    internal suspend fun submitFormWithBinaryData(
        s3Data: GetS3UrlResponse,
        file: File,
        client: HttpClient,
    ): HttpResponse {
        // Builds every form part before any network call. The fields from the backend come first
        // and the file last, because S3 POST form uploads expect the file to be the final field.
        val formData =
            formData {
                // Append the upload form fields returned by the backend
                s3Data.uploadFileFormFields.forEach { (key, value) ->
                    append(key, value)
                }
                // readBytes loads the whole file into memory at once. A missing or unreadable file
                // throws here, and the catch in uploadInAppMotionMeasurement turns that into
                // AwsNetworkError.
                val binaryData = file.readBytes()

                // Append the file with specific headers
                append(
                    "file",
                    binaryData,
                    headers {
                        // The part's content type is fixed to application/gzip whatever the file
                        // holds, matching the gzipped JSON file that the in-app upload sends.
                        append(HttpHeaders.ContentType, "application/gzip")
                        append(HttpHeaders.ContentDisposition, "filename=\"${file.name}\"")
                    },
                )
            }
        // Only the send is moved to Dispatchers.IO; the file read above runs on the caller's
        // dispatcher, which in the in-app upload is already IO.
        return withContext(Dispatchers.IO) {
            s3Data.submitFormWithBinaryData(client, formData)
        }
    }
}
