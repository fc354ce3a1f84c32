/*
 * Turns calls on a Retrofit ApiService into ApiResponse Success or Failure values, and chains
 * those calls into the two upload flows that return an UploadResult. Each upload runs three steps
 * in a fixed order: ask the API for S3 upload data keyed by the uuid, send the file to S3 with the
 * request built by createRequest through a new OkHttpClient, then tell the API about the stored
 * object with a perception-create call. A failure at any step returns at once, and its HTTP status
 * is mapped to its own UploadResult case. The only state beyond the injected dependencies is the
 * retention day count read from PreferenceManager.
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
import co.quaneno.android.core.internal.utils.toFutureByDays
import co.quaneno.android.core.internal.utils.toRFC3339
import co.quaneno.android.core.internal.utils.PreferenceManager

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

/**
 * Holds no mutable state of its own. The two upload methods call this class's URL and notify
 * methods, so a change to how those build a Failure also changes how uploads classify errors.
 */
internal class RetrofitDataSource(
    private val apiService: ApiService,
    private val preferenceManager: PreferenceManager,
    private val logger: LogHandler
) : RemoteDataSource {

    /**
     * Success needs both a 2xx status and a non-null body, so a 2xx with an empty body becomes a
     * Failure carrying the status code. Any Exception becomes a Failure with no explicit code.
     * Unlike most methods here, it runs in the caller's context and does not switch to
     * Dispatchers.IO.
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
            ApiResponse.Failure(e)
        }
    }

    /**
     * Only the status is checked and the body is ignored. Unlike bgPerceptionCreate, the Failure
     * is built without a status code.
     */
    override suspend fun inAppPerceptionCreate(request: InAppPerceptionCreateRequest): ApiResponse<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.inAppPerceptionCreate(request)
                if (response.isSuccessful) {
                    ApiResponse.Success(Unit)
                } else {
                    ApiResponse.Failure(IOException("Failed to notify: HTTP ${response.code()} ${response.message()}"))
                }
            } catch (e: Exception) {
                ApiResponse.Failure(e)
            }
        }


    /**
     * Makes the same check as inAppUploadGetUrl, but runs on Dispatchers.IO and catches only
     * IOException. Other exception types propagate to the caller, which here is uploadBgSample.
     */
    override suspend fun bgUploadGetUrl(request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.uploadGetS3Url(request)

                if (response.isSuccessful && response.body() != null) {
                    return@withContext ApiResponse.Success(response.body()!!)
                } else {
                    return@withContext ApiResponse.Failure(
                        IOException("Failed to get S3 URL: HTTP ${response.code()} ${response.message()}"), response.code()
                    )
                }
            } catch (e: IOException) {
                return@withContext ApiResponse.Failure(e)
            }
        }

    /**
     * Any 2xx counts as success whatever the body, and Unit is returned as Any. A non-2xx Failure
     * keeps the status code so that uploadBgSample can map 409 and the 5xx codes. Only IOException
     * is caught.
     */
    override suspend fun bgPerceptionCreate(request: BackgroundPerceptionCreateRequest): ApiResponse<Any> =
        withContext(Dispatchers.IO) {
            try {
                val response = apiService.backgroundPerceptionCreate(request)
                if (response.isSuccessful) {
                    return@withContext ApiResponse.Success(Unit)
                } else {
                    return@withContext ApiResponse.Failure(
                        IOException("Failed to notify: HTTP ${response.code()} ${response.message()}"), response.code()
                    )
                }
            } catch (e: IOException) {
                return@withContext ApiResponse.Failure(e)
            }
        }


    override suspend fun getWalkSummery(
        uuid: String,
        timeout: Long,
        interval: Long
    ): Result<WalkDataDto> = withContext(Dispatchers.IO) {
        // The arguments are passed as timeout, uuid, interval, an order that differs from this
        // method's own parameter order.
        walkSummery(timeout, uuid, interval)
    }

    override suspend fun getWalks(
        limit: Int,
        inApp: Boolean,
        offset: Int,
        descending: Boolean
    ): ApiResponse<WalkDataResponse> {
        // Logs the status at info level on success and at warn level on failure. The Failure
        // carries no status code.
        return withContext(Dispatchers.IO) {
            try {
                val response = apiService.getWalks()
                if (response.isSuccessful && response.body() != null) {
                    logger.i(TAG, "getWalks Success - ${response.code()} ${response.message()}")
                    ApiResponse.Success(response.body()!!)
                } else {
                    logger.w(TAG, "getWalks Failed - ${response.code()} ${response.message()}")
                    ApiResponse.Failure(IOException("Failed to get walks: HTTP ${response.code()} ${response.message()}"))
                }
            } catch (e: Exception) {
                ApiResponse.Failure(e)
            }
        }
    }

    /**
     * timestamp, durationInDays and windowHours go to the API unchanged. A 2xx with no body is
     * treated as a Failure, and any Exception is caught.
     */
    override suspend fun getWalksAggregated(
        timestamp: String,
        durationInDays: Int,
        windowHours: Int
    ): ApiResponse<WalkDataAggregatedResponse> {
        return try {
            val response = apiService.getWalksAggregated(timestamp, durationInDays, windowHours)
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
     * Runs on Dispatchers.IO so that the blocking OkHttp execute() call stays off the caller's
     * thread. The notify call happens only after S3 has accepted the file, and the result is
     * Success only when all three steps succeed.
     */
    override suspend fun uploadBgSample(
        uuid: String,
        bgSample: BgSample,
        file: File
    ): UploadResult {
        return withContext(Dispatchers.IO) {
            // The uuid is the key for both the URL request and the later notify request, which
            // ties the S3 object to the perception record.
            val response = bgUploadGetUrl(UploadGetS3UrlRequest(key = uuid, target = S3Target.BACKGROUND.value))

            return@withContext when (response) {
                is ApiResponse.Failure -> {
                    val message =
                        "upload abort - could not get s3 url - ${response.error.message}"
                    logger.e(
                        TAG,
                        message,
                        response.error
                    )
                    // The URL step maps status as follows: 0 gives ClientNetworkUnavailable, 502,
                    // 503 or 504 give ServerNetworkUnavailable, 429 gives RateLimit, 409 gives
                    // OneStepApi409, and any other code gives OneStepApiError. For example, a 504
                    // yields ServerNetworkUnavailable and a 500 yields OneStepApiError. Failures
                    // built here from a caught IOException carry no explicit code.
                    val errorCode = response.errorCode
                    val errorMessage = response.error.message ?: ""
                    if (errorCode == 0) {
                        UploadResult.ClientNetworkUnavailable(errorMessage)
                    } else if (errorCode == 502 || errorCode == 503 || errorCode == 504) {
                        UploadResult.ServerNetworkUnavailable(errorMessage)
                    } else if (errorCode == 429) {
                        UploadResult.RateLimit(errorMessage)
                    } else if (errorCode == 409) {
                        UploadResult.OneStepApi409(errorMessage)
                    } else UploadResult.OneStepApiError(errorMessage)
                }

                is ApiResponse.Success -> {
                    val s3data = response.value
                    // Upload to S3
                    val awsRequest = createRequest(s3data, file)

                    // A fresh OkHttpClient is created for each upload and called synchronously. An
                    // IOException becomes AwsNetworkError before the server is notified.
                    val awsResponse = try {
                        OkHttpClient().newCall(awsRequest).execute()
                    } catch (e: IOException) {
                        val message = "upload abort - aws network exception - ${e.message}"
                        logger.e(TAG, message, e)
                        return@withContext UploadResult.AwsNetworkError(message)
                    }

                    // The response is closed before its status is checked, which releases the
                    // connection on both outcomes. code and isSuccessful come from the status
                    // line, so they can still be read after close.
                    awsResponse.close()
                    if (!awsResponse.isSuccessful) {
                        val message = "upload abort - aws network fail - code=${awsResponse.code}"
                        logger.w(TAG, message)

                        // Only 400 and 503 have their own cases. Any other non-2xx status, for
                        // example 403, becomes AwsNetworkError.
                        return@withContext when (awsResponse.code) {
                            400 -> UploadResult.Aws400(message)
                            503 -> UploadResult.Aws503(message)
                            else -> UploadResult.AwsNetworkError(message)
                        }
                    }


                    // Notify Server - S3 upload complete
                    val request = BackgroundPerceptionCreateRequest(
                        key = uuid,
                        timestamp = bgSample.timestamp.toRFC3339(),
                        s3Key = s3data.key,
                        s3Bucket = s3data.bucket,
                        expirationTs = bgSample.timestamp.toFutureByDays(preferenceManager.retentionExpirationByDays),
                        trigger = bgSample.trigger
                    )

                    // The request above sends the timestamp in RFC 3339 form, and derives
                    // expirationTs from that same timestamp and
                    // preferenceManager.retentionExpirationByDays. s3Key and s3Bucket repeat the
                    // values returned by the URL step, and trigger comes from the sample.
                    val notifyResponse = bgPerceptionCreate(request)

                    when (notifyResponse) {
                        is ApiResponse.Failure -> {
                            logger.e(
                                TAG,
                                "upload abort - notify bg sample upload network error - ${notifyResponse.error.message}",
                                notifyResponse.error
                            )
                            // This uses the same mapping as the URL step except that it has no 429
                            // branch, so a 429 here becomes OneStepApiError. By the time this step
                            // fails, the file is already stored in S3.
                            val errorCode = notifyResponse.errorCode
                            val errorMessage = notifyResponse.error.message ?: ""
                            return@withContext when {
                                errorCode == 0 -> UploadResult.ClientNetworkUnavailable(
                                    errorMessage
                                )

                                errorCode == 502 || errorCode == 503 || errorCode == 504 -> UploadResult.ServerNetworkUnavailable(
                                    errorMessage
                                )

                                errorCode == 409 -> UploadResult.OneStepApi409(errorMessage)
                                else -> UploadResult.OneStepApiError(errorMessage)
                            }
                        }

                        is ApiResponse.Success -> {
                            // This is reached only when the URL call, the S3 upload and the notify
                            // call have all succeeded.
                            UploadResult.Success
                        }
                    }

                }
            }
        }
    }

    /**
     * Same sequence as uploadBgSample, but with the IN_APP target and walk metadata. It uses
     * inAppUploadGetUrl, which attaches the HTTP status to its Failure.
     */
    override suspend fun uploadInAppWalk(
        uuid: String,
        walk: Walk,
        file: File
    ): UploadResult {
        return withContext(Dispatchers.IO) {
            val response = inAppUploadGetUrl(
                UploadGetS3UrlRequest(
                    key = uuid,
                    target = S3Target.IN_APP.value
                )
            )
            return@withContext when (response) {
                is ApiResponse.Failure -> {
                    val message = "upload abort - could not get s3 url - ${response.error.message}"
                    logger.e(
                        TAG,
                        message,
                        response.error
                    )
                    // The mapping matches uploadBgSample's URL step. Because inAppUploadGetUrl
                    // catches every Exception, non-IO errors end up here as Failures instead of
                    // propagating.
                    val errorCode = response.errorCode
                    val errorMessage = response.error.message ?: ""

                    if (errorCode == 0) {
                        UploadResult.ClientNetworkUnavailable(errorMessage)
                    } else if (errorCode == 502 || errorCode == 503 || errorCode == 504) {
                        UploadResult.ServerNetworkUnavailable(errorMessage)
                    } else if (errorCode == 429) {
                        UploadResult.RateLimit(errorMessage)
                    } else if (errorCode == 409) {
                        UploadResult.OneStepApi409(errorMessage)
                    } else UploadResult.OneStepApiError(errorMessage)
                }

                is ApiResponse.Success -> {
                    val s3data = response.value
                    // Upload to S3
                    val awsRequest = createRequest(s3data, file)

                    val awsResponse = try {
                        OkHttpClient().newCall(awsRequest).execute()
                    } catch (e: IOException) {
                        val message = "upload abort - aws network exception - ${e.message}"
                        logger.e(TAG, message, e)
                        return@withContext UploadResult.AwsNetworkError(message)
                    }


                    // The response is closed before the status check, as in uploadBgSample. Here
                    // the notify path sits inside the success branch, and the AWS error mapping is
                    // in the else branch.
                    awsResponse.close()
                    if (awsResponse.isSuccessful) {
                        // Notify Server - S3 upload complete
                        val request = InAppPerceptionCreateRequest(
                            key = uuid,
                            timestamp = walk.timestamp.toRFC3339(),
                            s3Key = s3data.key,
                            s3Bucket = s3data.bucket,
                            expirationTs = walk.timestamp.toFutureByDays(preferenceManager.retentionExpirationByDays),
                            durationSeconds = walk.seconds,
                            kind = ActivityName.WALK,
                            geoLat = walk.geoLat,
                            geoLng = walk.geoLng,
                            steps = walk.pedometer
                        )
                        // Besides the fields shared with the background request, the request above
                        // sends the walk's duration, location and pedometer count, with kind set
                        // to WALK.
                        val notifyResponse = inAppPerceptionCreate(request)

                        when (notifyResponse) {
                            is ApiResponse.Failure -> {
                                logger.e(
                                    TAG,
                                    "upload abort - notify inApp upload network error - ${notifyResponse.error.message}",
                                    notifyResponse.error
                                )
                                // The notify mapping matches the background flow: 0, 502, 503, 504
                                // and 409 have their own cases, there is no 429 branch, and every
                                // other code becomes OneStepApiError.
                                val errorCode = notifyResponse.errorCode
                                val errorMessage = notifyResponse.error.message ?: ""

                                return@withContext when {
                                    errorCode == 0 -> UploadResult.ClientNetworkUnavailable(
                                        errorMessage
                                    )

                                    errorCode == 502 || errorCode == 503 || errorCode == 504 -> UploadResult.ServerNetworkUnavailable(
                                        errorMessage
                                    )

                                    errorCode == 409 -> UploadResult.OneStepApi409(errorMessage)
                                    else -> UploadResult.OneStepApiError(errorMessage)
                                }
                            }

                            is ApiResponse.Success -> {
                                UploadResult.Success
                            }
                        }
                    } else {
                        val message = "upload abort - aws network fail - code=${awsResponse.code}"
                        logger.w(TAG, message)

                        // 400 and 503 return their own cases. Any other code falls through this
                        // when, which has no else, to AwsNetworkError on the line below.
                        when (awsResponse.code) {
                            400 -> return@withContext UploadResult.Aws400(message)
                            503 -> return@withContext UploadResult.Aws503(message)
                        }
                        return@withContext UploadResult.AwsNetworkError(message)
                    }
                }
            }
        }
    }

    /**
     * The request arguments and the response body are both written to the info log. A non-2xx
     * status and a 2xx with a null body produce the same Failure message, and neither attaches the
     * status code.
     */
    override suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response> {
        return withContext(Dispatchers.IO) {
            try {
                logger.i(
                    TAG,
                    "connect v2 with args: - $args"
                )
                val response = apiService.connect(args)
                if (response.isSuccessful && response.body() != null) {
                    logger.i(
                        TAG,
                        "connect v2 success - ${response.body()}"
                    )
                    return@withContext ApiResponse.Success(response.body()!!)
                } else if (!response.isSuccessful) {
                    return@withContext ApiResponse.Failure(IOException("Failed to connect v2: HTTP ${response.code()} ${response.message()}"))
                } else {
                    return@withContext ApiResponse.Failure(IOException("Failed to connect v2: HTTP ${response.code()} ${response.message()}"))
                }
            } catch (e: Exception) {
                return@withContext ApiResponse.Failure(e)
            }
        }
    }

    /**
     * Any 2xx is a success, and the response body is never read. The Failure carries no status
     * code.
     */
    override suspend fun updateProfile(args: NetworkUpdateProfile): ApiResponse<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                val response = apiService.updateProfile(args)
                if (response.isSuccessful) {
                    return@withContext ApiResponse.Success(Unit)
                } else {
                    return@withContext ApiResponse.Failure(IOException("Failed to update profile: HTTP ${response.code()} ${response.message()}"))
                }
            } catch (e: Exception) {
                return@withContext ApiResponse.Failure(e)
            }
        }
    }

    /**
     * Requires a 2xx status and a non-null body. Failures carry no status code, and any Exception
     * is caught.
     */
    override suspend fun getConfig(): ApiResponse<ConfigResponse> {
        return withContext(Dispatchers.IO) {
            try {
                val response = apiService.getConfig()
                if (response.isSuccessful && response.body() != null) {
                    return@withContext ApiResponse.Success(response.body()!!)
                } else {
                    return@withContext ApiResponse.Failure(IOException("Failed to connect: HTTP ${response.code()} ${response.message()}"))
                }
            } catch (e: Exception) {
                return@withContext ApiResponse.Failure(e)
            }
        }
    }

    /**
     * TAG is recomputed from the class's simple name each time it is read, and it serves as the
     * log tag for every logger call in this class.
     */
    companion object {
        val TAG: String
            get() = RetrofitDataSource::class.java.simpleName
    }

}
