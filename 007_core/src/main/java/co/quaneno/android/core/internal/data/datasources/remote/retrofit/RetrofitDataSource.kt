/*
 * Connects the remote data source to an ApiService and turns every HTTP response or caught
 * exception into an ApiResponse, Result or UploadResult value. The two upload flows chain three
 * steps. First they ask the API for an S3 upload target, then send the file to storage with a new
 * OkHttpClient, then tell the API that the perception now exists. A failed step ends the chain at
 * once, and its status code is mapped to an UploadResult. getWalkSummery polls the API until the
 * walk is done or a deadline passes, and PreferenceManager supplies only the retention days used
 * to compute expiry times.
 */
package co.quaneno.android.core.internal.data.datasources.remote.retrofit

import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.internal.data.datasources.remote.models.Result
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDtoStatus
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.ActivityName
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.BackgroundPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.InAppPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.S3Target
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConfigResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.WalkDataAggregatedResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.WalkDataResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.createRequest
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.toFutureByDays
import co.quaneno.android.core.internal.utils.toRFC3339

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

/**
 * Holds the API service, preference manager and logger that every method uses and keeps no other
 * state between calls. The only ordering is inside each upload method, which calls its own URL and
 * notify helpers in sequence.
 */
internal class RetrofitDataSource(
    internal val apiService: ApiService,
    private val preferenceManager: PreferenceManager,
    internal val logger: LogHandler,
) : RemoteDataSource {


    /**
     * Success needs both a 2xx status and a non-null body. A 200 with an empty body becomes a
     * Failure carrying code 200, which uploadInAppWalk then maps to OneStepApiError. Unlike
     * bgUploadGetUrl, this runs on the caller's dispatcher, not inside
     * withContext(Dispatchers.IO).
     */
    override suspend fun inAppUploadGetUrl(request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse> {
        return try {
            val response = apiService.uploadGetS3Url(request)
            if (response.isSuccessful && response.body() != null) {
                ApiResponse.Success(response.body()!!)
            } else {
                ApiResponse.Failure(IOException("Failed to get URL: HTTP ${response.code()} ${response.message()}"), response.code())
            }
        } catch (e: Exception) {
            // A thrown exception has no HTTP status, so the Failure is built from the error alone,
            // without passing a code.
            ApiResponse.Failure(e)
        }
    }

    /**
     * Only the status is checked and the body is ignored, so a 204 with no content counts as
     * success.
     */
    override suspend fun inAppPerceptionCreate(request: InAppPerceptionCreateRequest): ApiResponse<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.inAppPerceptionCreate(request)
                if (response.isSuccessful) {
                    ApiResponse.Success(Unit)
                } else {
                    ApiResponse.Failure(IOException("Failed to notify: HTTP ${response.code()} ${response.message()}"), response.code())
                }
            } catch (e: Exception) {
                ApiResponse.Failure(e)
            }
        }

    /**
     * Builds the same request and checks as inAppUploadGetUrl but runs on Dispatchers.IO. Its
     * catch covers only IOException, so any other exception leaves this call and reaches the
     * caller.
     */
    override suspend fun bgUploadGetUrl(request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.uploadGetS3Url(request)
                if (response.isSuccessful && response.body() != null) {
                    ApiResponse.Success(response.body()!!)
                } else {
                    ApiResponse.Failure(
                        IOException("Failed to get S3 URL: HTTP ${response.code()} ${response.message()}"),
                        response.code(),
                    )
                }
            } catch (e: IOException) {
                ApiResponse.Failure(e)
            }
        }

    /**
     * The declared type is ApiResponse<Any>, but success always carries Unit. Only IOException is
     * caught, as in bgUploadGetUrl.
     */
    override suspend fun bgPerceptionCreate(request: BackgroundPerceptionCreateRequest): ApiResponse<Any> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.backgroundPerceptionCreate(request)
                if (response.isSuccessful) {
                    ApiResponse.Success(Unit)
                } else {
                    ApiResponse.Failure(IOException("Failed to notify: HTTP ${response.code()} ${response.message()}"), response.code())
                }
            } catch (e: IOException) {
                ApiResponse.Failure(e)
            }
        }


    /**
     * Timeout and interval are in milliseconds, since they are compared with currentTimeMillis and
     * passed to delay. With timeout 10000 and interval 2000 and fast responses, requests go out at
     * about 0, 2, 4, 6 and 8 seconds. Slow responses add to each gap and so reduce the number of
     * attempts.
     */
    override suspend fun getWalkSummery(uuid: String, timeout: Long, interval: Long): Result<WalkDataDto> =
        withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()

            // Poll until the walk analysis is done, an error occurs or the timeout elapses
            while (System.currentTimeMillis() < startTime + timeout) {
                try {
                    val response = apiService.getWalkSummary(uuid)
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        // Any status other than WalkDtoStatus.DONE.value falls through to the
                        // delay and the loop asks again.
                        if (body.status == WalkDtoStatus.DONE.value) {
                            return@withContext Result.Success(body)
                        }
                    } else {
                        // A non-2xx answer ends polling with no retry. A 2xx answer with a null
                        // body also lands here and takes the else branch, giving "API error: 200".
                        return@withContext when (response.code()) {
                            404 -> {
                                logger.w(TAG, "analyzeSample - not found")
                                Result.Error(Exception("Not found"))
                            }

                            500 -> {
                                logger.w(TAG, "analyzeSample - server error")
                                Result.Error(Exception("Server error"))
                            }

                            else -> {
                                logger.w(TAG, "analyzeSample - API error - code=${response.code()}")
                                Result.Error(RuntimeException("API error: ${response.code()} ${response.message()}"))
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A network or parsing exception ends polling at once instead of being retried
                    // on the next pass.
                    logger.w(TAG, "analyzeSample - exception: ${e.message}")
                    return@withContext Result.Error(e)
                }
                // The deadline is checked only at the top of the loop, so the last delay can run
                // past the timeout by up to one interval.
                delay(interval)
            }
            logger.w(TAG, "analyzeSample - timeout")
            // Reached only when the deadline passes. With a zero or negative timeout the loop
            // never runs, no request is sent and this result comes back at once.
            Result.Error(TimeoutException("Analysis timed out"))
        }


    /**
     * Both outcomes are logged, but the Failure is built without a status code, unlike the URL
     * helpers used by the uploads.
     */
    override suspend fun getWalks(
        limit: Int,
        inApp: Boolean,
        offset: Int,
        descending: Boolean,
    ): ApiResponse<WalkDataResponse> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.getWalks()
                when {
                    response.isSuccessful && response.body() != null -> {
                        logger.i(TAG, "getWalks Success - ${response.code()} ${response.message()}")
                        ApiResponse.Success(response.body()!!)
                    }

                    else -> {
                        logger.w(TAG, "getWalks Failed - ${response.code()} ${response.message()}")
                        ApiResponse.Failure(IOException("Failed to get walks: HTTP ${response.code()} ${response.message()}"))
                    }
                }
            } catch (e: Exception) {
                ApiResponse.Failure(e)
            }
        }

    /**
     * Runs on the caller's dispatcher and passes timestamp, durationInDays and windowHours to the
     * service unchanged.
     */
    override suspend fun getWalksAggregated(
        timestamp: String,
        durationInDays: Int,
        windowHours: Int,
    ): ApiResponse<WalkDataAggregatedResponse> {
        return try {
            val response = apiService.getWalksAggregated(
                timestamp,
                durationInDays,
                windowHours
            )
            if (response.isSuccessful && response.body() != null) {
                ApiResponse.Success(response.body()!!)
            } else {
                ApiResponse.Failure(IOException("Failed to get aggregated walks: HTTP ${response.code()} ${response.message()}"))
            }
        } catch (e: Exception) {
            ApiResponse.Failure(e)
        }
    }

    /**
     * Each step runs only if the one before succeeded, so a notify call is never sent for a file
     * that failed to reach storage.
     */
    override suspend fun uploadBgSample(uuid: String, bgSample: BgSample, file: File): UploadResult =
        withContext(Dispatchers.IO) {
            val urlResult = bgUploadGetUrl(
                UploadGetS3UrlRequest(
                    uuid = uuid,
                    target = S3Target.BACKGROUND.value,
                ),
            )
            if (urlResult is ApiResponse.Failure) {
                logger.e(TAG, "upload abort - could not get s3 url - ${urlResult.error.message}", urlResult.error)
                // Maps the URL step's code to an outcome. For example, 503 gives
                // ServerNetworkUnavailable, 429 gives RateLimit and 404 gives OneStepApiError.
                // Code 0 is read as the client having no network.
                return@withContext when (urlResult.errorCode) {
                    0 -> UploadResult.ClientNetworkUnavailable(urlResult.error.message ?: "")
                    502, 503, 504 -> UploadResult.ServerNetworkUnavailable(urlResult.error.message ?: "")
                    429 -> UploadResult.RateLimit(urlResult.error.message ?: "")
                    409 -> UploadResult.OneStepApi409(urlResult.error.message ?: "")
                    else -> UploadResult.OneStepApiError(urlResult.error.message ?: "")
                }
            }
            // A result that is not a Failure is taken to be a Success, so any other ApiResponse
            // subtype would throw ClassCastException here.
            val s3data = (urlResult as ApiResponse.Success<GetS3UrlResponse>).value

            // The request is built by the createRequest extension from the S3 target response and
            // the file to send.
            val request = s3data.createRequest(file)
            val response = try {
                // execute() blocks the thread until the upload finishes, which is why the whole
                // method runs on Dispatchers.IO. Only IOException is turned into AwsNetworkError.
                OkHttpClient().newCall(request).execute()
            } catch (e: IOException) {
                val message = "upload abort - aws network exception - ${e.message}"
                logger.e(TAG, message, e)
                return@withContext UploadResult.AwsNetworkError(message)
            }

            // Closing first still works because code and isSuccessful come from the status line,
            // not the body. Closing frees the connection on both the success and failure paths.
            response.close()
            if (!response.isSuccessful) {
                val message = "upload abort - aws network fail - code=${response.code}"
                logger.w(TAG, message)
                // Only 400 and 503 get their own results; any other failing code, such as 403,
                // becomes AwsNetworkError.
                return@withContext when (response.code) {
                    400 -> UploadResult.Aws400(message)
                    503 -> UploadResult.Aws503(message)
                    else -> UploadResult.AwsNetworkError(message)
                }
            }

            // expiresAt is the sample timestamp moved forward by the retention days read from
            // preferences when this call is made.
            val notify = bgPerceptionCreate(
                BackgroundPerceptionCreateRequest(
                    uuid = uuid,
                    timestamp = bgSample.timestamp.toRFC3339(), // Convert to RFC3339 string
                    key = s3data.key,
                    bucket = s3data.bucket,
                    expiresAt = bgSample.timestamp.toFutureByDays(preferenceManager.retentionExpirationByDays),
                    trigger = bgSample.trigger
                )
            )
            if (notify is ApiResponse.Failure) {
                logger.e(TAG, "upload abort - notify bg sample upload network error - ${notify.error.message}", notify.error)
                // Unlike the URL step, this has no 429 branch, so a rate limit on the notify call
                // becomes OneStepApiError.
                return@withContext when (notify.errorCode) {
                    0 -> UploadResult.ClientNetworkUnavailable(notify.error.message ?: "")
                    502, 503, 504 -> UploadResult.ServerNetworkUnavailable(notify.error.message ?: "")
                    409 -> UploadResult.OneStepApi409(notify.error.message ?: "")
                    else -> UploadResult.OneStepApiError(notify.error.message ?: "")
                }
            }

            // Reached only after all three steps, URL, storage upload and notify, have succeeded.
            return@withContext UploadResult.Success
        }

    /**
     * Follows the same three steps as uploadBgSample but asks for the IN_APP target. It uses
     * inAppUploadGetUrl, which catches every Exception rather than only IOException, and builds
     * the notify request from the Walk.
     */
    override suspend fun uploadInAppWalk(uuid: String, walk: Walk, file: File): UploadResult =
        withContext(Dispatchers.IO) {
            // 1. Get S3 upload URL
            val urlResult = inAppUploadGetUrl(
                UploadGetS3UrlRequest(uuid = uuid, target = S3Target.IN_APP.value)
            )
            if (urlResult is ApiResponse.Failure) {
                val message = "upload abort - could not get s3 url - ${urlResult.error.message}"
                logger.e(TAG, message, urlResult.error)

                // Uses the same code mapping as the background URL step: 0 gives client network,
                // 502/503/504 give server network, 429 gives rate limit and 409 gets its own
                // result.
                return@withContext when (urlResult.errorCode) {
                    0 -> UploadResult.ClientNetworkUnavailable(urlResult.error.message ?: "")
                    502, 503, 504 -> UploadResult.ServerNetworkUnavailable(urlResult.error.message ?: "")
                    429 -> UploadResult.RateLimit(urlResult.error.message ?: "")
                    409 -> UploadResult.OneStepApi409(urlResult.error.message ?: "")
                    else -> UploadResult.OneStepApiError(urlResult.error.message ?: "")
                }
            }
            // Like the background flow, this assumes that any result which is not a Failure is a
            // Success.
            val s3Data = (urlResult as ApiResponse.Success<GetS3UrlResponse>).value

            // 2. Upload file to S3
            val s3Request = s3Data.createRequest(file)
            val s3Response = try {
                OkHttpClient().newCall(s3Request).execute()
            } catch (e: IOException) {
                val message = "upload abort - aws network exception - ${e.message}"
                logger.e(TAG, message, e)

                return@withContext UploadResult.AwsNetworkError(message)
            }

            s3Response.close()
            if (!s3Response.isSuccessful) {
                val message = "upload abort - aws network fail - code=${s3Response.code}"
                logger.w(TAG, message)
                return@withContext when (s3Response.code) {
                    400 -> UploadResult.Aws400(message)
                    503 -> UploadResult.Aws503(message)
                    else -> UploadResult.AwsNetworkError(message)
                }
            }

            // 3. Notify server of perception creation
            val inAppPerceptionCreateRequest = InAppPerceptionCreateRequest(
                uuid = uuid,
                timestamp = walk.timestamp.toRFC3339(),
                key = s3Data.key,
                activityName = ActivityName.WALK,
                bucket = s3Data.bucket,
                kilocalories = 0,
                seconds = walk.seconds,
                geoLat = walk.geoLat,
                geoLng = walk.geoLng,
                steps = walk.pedometer,
                caloriesBurned = 0,
                expiresAt = walk.timestamp.toFutureByDays(preferenceManager.retentionExpirationByDays),
            )
            val notifyResult = inAppPerceptionCreate(inAppPerceptionCreateRequest)
            if (notifyResult is ApiResponse.Failure) {
                logger.e(
                    TAG, "upload abort - notify inApp upload network error - ${notifyResult.error.message}",
                    notifyResult.error
                )
                // As in the background notify step, there is no 429 branch, so a rate limit here
                // becomes OneStepApiError.
                return@withContext when (notifyResult.errorCode) {
                    0 -> UploadResult.ClientNetworkUnavailable(notifyResult.error.message ?: "")
                    502, 503, 504 -> UploadResult.ServerNetworkUnavailable(notifyResult.error.message ?: "")
                    409 -> UploadResult.OneStepApi409(notifyResult.error.message ?: "")
                    else -> UploadResult.OneStepApiError(notifyResult.error.message ?: "")
                }
            }

            return@withContext UploadResult.Success
        }

    companion object {
        /**
         * Works the class simple name out again on every access rather than storing it, and is
         * used as the log tag by all methods.
         */
        val TAG: String
            get() = RetrofitDataSource::class.java.simpleName
    }


    /**
     * Logs the request arguments and the full response body at info level. A failure carries no
     * status code.
     */
    override suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response> =
        withContext(Dispatchers.IO) {
            try {
                logger.i(TAG, "connect v2 with args: - $args")
                val response = apiService.connect(args)
                when {
                    response.isSuccessful && response.body() != null -> {
                        logger.i(TAG, "connect v2 success - ${response.body()}")
                        ApiResponse.Success(response.body()!!)
                    }

                    else -> {
                        ApiResponse.Failure(IOException("Failed to connect v2: HTTP ${response.code()} ${response.message()}"))
                    }
                }
            } catch (e: Exception) {
                ApiResponse.Failure(e)
            }
        }

    /**
     * Only the status is checked, so any 2xx counts as success whatever the body holds.
     */
    override suspend fun updateProfile(args: NetworkUpdateProfile): ApiResponse<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.updateProfile(args)
                when {
                    response.isSuccessful -> {
                        ApiResponse.Success(Unit)
                    }

                    else -> {
                        ApiResponse.Failure(IOException("Failed to update profile: HTTP ${response.code()} ${response.message()}"))
                    }
                }
            } catch (e: Exception) {
                ApiResponse.Failure(e)
            }
        }

    /**
     * Needs a non-null body for success. Both HTTP failures and exceptions become a Failure with
     * no status code.
     */
    override suspend fun getConfig(): ApiResponse<ConfigResponse> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.getConfig()
                when {
                    response.isSuccessful && response.body() != null -> {
                        ApiResponse.Success(response.body()!!)
                    }

                    else -> {
                        ApiResponse.Failure(IOException("Failed to connect: HTTP ${response.code()} ${response.message()}"))
                    }
                }
            } catch (e: Exception) {
                ApiResponse.Failure(e)
            }
        }

}
