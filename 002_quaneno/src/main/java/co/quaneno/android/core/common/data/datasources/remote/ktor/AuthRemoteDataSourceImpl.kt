/*
 * Implements the remote auth and configuration calls with a Ktor HttpClient, building each request
 * URL by appending a relative path to the mutable baseUrl. Every method switches to the IO
 * dispatcher, sends one request and decodes the body only on a 2xx status. Any other status
 * becomes ApiResponse.Failure holding an IOException with the status code. Thrown exceptions are
 * also turned into Failure, so none reach the caller. The connect, disconnect, device-info and
 * features calls write their paths inline, with the same values as ApiConstants, while the profile
 * calls use the ApiConstants builders.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.data.datasources.remote.AuthRemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.common.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.common.data.datasources.remote.models.requests.DeviceInfoRequest
import co.quaneno.android.core.common.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.common.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.common.data.datasources.remote.models.responses.UpdateAgentResponse
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.getMessageOrClassName
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import java.io.IOException

/**
 * baseUrl is read again on every call and is joined without a separator, so it must end with a
 * slash: base/ plus sdk/v2/auth/connect/ gives base/sdk/v2/auth/connect/.
 */
class AuthRemoteDataSourceImpl(
    private val httpClient: HttpClient,
    private var baseUrl: String,
    private val logger: OSTLogHandler
) : AuthRemoteDataSource {

    /**
     * Requests built after this returns use the new value; a request that has already built its
     * URL keeps the old one.
     */
    override fun overrideBaseUrl(baseUrl: String) {
        this.baseUrl = baseUrl
    }

    override suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response> =
        withContext(Dispatchers.IO) {
            try {
                logger.d(TAG, "connect v2 with args: - $args")
                // args is sent as the JSON body, and the path is the same as ApiConstants.CONNECT.
                val response = httpClient.post("${baseUrl}sdk/v2/auth/connect/") {
                    contentType(ContentType.Application.Json)
                    setBody(args)
                }
                if (response.status.isSuccess()) {
                    val connectResponse = response.body<ConnectV2Response>()
                    logger.d(TAG, "connect v2 success - $connectResponse")
                    ApiResponse.Success(connectResponse)
                } else {
                    val errorBody = response.bodyAsText()
                    // The error body is read as text and put into the message, so callers see the
                    // server's reply along with the status code and reason phrase.
                    ApiResponse.Failure(IOException("Failed to connect v2: HTTP ${response.status.value} ${response.status.description}, $errorBody"))
                }
            } catch (e: Exception) {
                ApiResponse.Failure(e)
            }
        }

    override suspend fun disconnect(): ApiResponse<Unit> =
        withContext(Dispatchers.IO) {
            try {
                logger.d(TAG, "disconnect - sending disconnect signal to backend")
                // Sends no body; only the content type is set. A non-2xx response is logged with
                // its body, but the returned exception carries just the status code.
                val response = httpClient.post("${baseUrl}sdk/v2/auth/disconnect/") {
                    contentType(ContentType.Application.Json)
                }
                if (response.status.isSuccess()) {
                    logger.d(TAG, "disconnect success - ${response.status.value}")
                    ApiResponse.Success(Unit)
                } else {
                    val errorBody = response.bodyAsText()
                    logger.w(TAG, "disconnect failed - HTTP ${response.status.value}: $errorBody")
                    ApiResponse.Failure(IOException("Failed to disconnect: HTTP ${response.status.value}"))
                }
            } catch (e: Exception) {
                // The exception is logged before it is returned, unlike in connect, which returns
                // exceptions without logging them.
                logger.e(TAG, "disconnect exception", e)
                ApiResponse.Failure(e)
            }
        }

    /**
     * Success depends only on the status; any response body is ignored and Unit is returned.
     */
    override suspend fun updateUserInfo(patientId: String, args: NetworkUpdateProfile): ApiResponse<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // Uses the same profile path that getUserInfo reads with GET, but sends args with
                // PATCH.
                val response = httpClient.patch("$baseUrl${ApiConstants.updateProfile(patientId)}") {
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

    override suspend fun updateCustomMetadata(patientId: String, args: JsonObject): ApiResponse<JsonObject> =
        withContext(Dispatchers.IO) {
            try {
                val response = httpClient.patch("$baseUrl${ApiConstants.customMetadata(patientId)}") {
                    contentType(ContentType.Application.Json)
                    setBody(args)
                }
                if (response.status.isSuccess()) {
                    // Returns the JSON object decoded from the response body, not the args that
                    // were sent.
                    ApiResponse.Success(response.body<JsonObject>())
                } else {
                    logger.w(CoreDataSource.TAG, "updateCustomMetadata failed - ${response.status.value} ${response.status.description}")
                    ApiResponse.Failure(IOException("Failed to update custom metadata: HTTP ${response.status.value} ${response.status.description}"))
                }
            } catch (e: Exception) {
                // The thrown exception is wrapped in a new IOException with the original as its
                // cause, so callers get an IOException here even for decoding errors, unlike
                // connect and updateDeviceInfo, which return the exception as thrown.
                ApiResponse.Failure(IOException("Network error: ${e.localizedMessage}", e))
            }
        }

    override suspend fun getUserInfo(patientId: String): ApiResponse<NetworkUpdateProfile> =
        withContext(Dispatchers.IO) {
            try {
                val response = httpClient.get("$baseUrl${ApiConstants.updateProfile(patientId)}")
                if (response.status.isSuccess()) {
                    ApiResponse.Success(response.body<NetworkUpdateProfile>())
                } else {
                    logger.w(CoreDataSource.TAG, "getUserInfo failed - ${response.status.value} ${response.status.description}")
                    ApiResponse.Failure(IOException("Failed to get profile: HTTP ${response.status.value} ${response.status.description}"))
                }
            } catch (e: Exception) {
                ApiResponse.Failure(IOException("Network error: ${e.localizedMessage}", e))
            }
        }

    /**
     * PATCHes the device details to the same path as ApiConstants.UPDATE_AGENT.
     */
    override suspend fun updateDeviceInfo(request: DeviceInfoRequest): ApiResponse<UpdateAgentResponse> =
        withContext(Dispatchers.IO) {
            try {
                val response = httpClient.patch("${baseUrl}sdk/v2/config/agent/") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }
                if (response.status.isSuccess()) {
                    // An unreadable body still counts as success, with an empty response
                    val identity = try {
                        response.body<UpdateAgentResponse>()
                    } catch (e: Exception) {
                        // Records the decoding failure as an SDK event, passing the exception's
                        // message or, if it has none, its class name.
                        logger.event(
                            SdkEvent.AGENT_RESPONSE_WITHOUT_IDENTITY,
                            TAG,
                            3,
                            e.getMessageOrClassName()
                        )
                        // Falls back to a default-constructed response, so the status alone
                        // decides success.
                        UpdateAgentResponse()
                    }
                    ApiResponse.Success(identity)
                } else {
                    ApiResponse.Failure(IOException("Failed to update device info: HTTP ${response.status.value} ${response.status.description}"))
                }
            } catch (e: Exception) {
                // An exception from sending the request, not from decoding, ends up here and is
                // returned unwrapped.
                ApiResponse.Failure(e)
            }
        }

    override suspend fun getFeatures(): ApiResponse<FeaturesResponse> =
        withContext(Dispatchers.IO) {
            try {
                // A plain GET with no trailing slash, the same path as ApiConstants.GET_FEATURES.
                val response = httpClient.get("${baseUrl}sdk/v2/config/features")
                if (response.status.isSuccess()) {
                    val features = response.body<FeaturesResponse>()
                    ApiResponse.Success(features)
                } else {
                    ApiResponse.Failure(IOException("Failed to connect: HTTP ${response.status.value} ${response.status.description}"))
                }
            } catch (e: Exception) {
                ApiResponse.Failure(IOException("Network error: ${e.localizedMessage}", e))
            }
        }

    companion object {
        /**
         * Computed on every access from the class's simple name.
         */
        val TAG: String
            get() = AuthRemoteDataSourceImpl::class.java.simpleName
    }
}
