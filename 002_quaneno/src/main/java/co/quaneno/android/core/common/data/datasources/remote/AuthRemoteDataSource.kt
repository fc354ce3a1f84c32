/*
 * Declares the remote operations for starting and ending a session, reading features, updating
 * device details and reading or changing per-patient profile data. Each operation suspends and
 * returns an ApiResponse that holds either a decoded body or a failure. Callers branch on that
 * wrapper instead of catching exceptions, and overrideBaseUrl changes the host prefix used by
 * later calls.
 */
package co.quaneno.android.core.common.data.datasources.remote

import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.common.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.common.data.datasources.remote.models.requests.DeviceInfoRequest
import co.quaneno.android.core.common.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.common.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.common.data.datasources.remote.models.responses.UpdateAgentResponse

import kotlinx.serialization.json.JsonObject

interface AuthRemoteDataSource {
    suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response>
    suspend fun disconnect(): ApiResponse<Unit>
    suspend fun getFeatures(): ApiResponse<FeaturesResponse>
    suspend fun updateUserInfo(patientId: String, args: NetworkUpdateProfile): ApiResponse<Unit>
    suspend fun getUserInfo(patientId: String): ApiResponse<NetworkUpdateProfile>
    /**
     * Takes and returns free-form JSON, so no fixed schema is checked on either side.
     */
    suspend fun updateCustomMetadata(patientId: String, args: JsonObject): ApiResponse<JsonObject>
    suspend fun updateDeviceInfo(request: DeviceInfoRequest): ApiResponse<UpdateAgentResponse>
    fun overrideBaseUrl(baseUrl: String)
}
