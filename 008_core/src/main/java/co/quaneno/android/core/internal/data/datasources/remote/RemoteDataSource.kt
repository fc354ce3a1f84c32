/*
 * Defines the suspending contract the core module uses to reach its remote backend. Connection,
 * feature, profile and device calls, paged listings, measurement edits, file uploads, perception
 * creation, norms and insights all go through it. Most calls wrap their payload in ApiResponse.
 * getMotionMeasurement instead reports through OSTResult, and the uploads return UploadResult, so
 * callers handle three result shapes. overrideBaseUrl is the only member that is not a suspend
 * function.
 */
package co.quaneno.android.core.internal.data.datasources.remote

import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.external.models.measurement.OSTActivityType
import co.quaneno.android.core.external.models.measurement.OSTAssistiveDevice
import co.quaneno.android.core.external.models.measurement.OSTLevelOfAssistance
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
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
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.InAppPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.NormsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UpdateWalkingBoutsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.NoRetentionDataRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.BackgroundWalkDataResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectAsClinicianResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.MotionMeasurementResponse
import co.quaneno.android.core.internal.data.domain.BgSample
import java.io.File

internal interface RemoteDataSource {
    /**
     * Sends the whole ConnectV2Request and returns the typed connection response inside
     * ApiResponse.
     */
    suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response>
    /**
     * Needs only a distinct id string, unlike connect, which takes a full request object.
     */
    suspend fun connectAsClinician(distinctId: String): ApiResponse<ConnectAsClinicianResponse>
    suspend fun getFeatures(): ApiResponse<FeaturesResponse>
    /**
     * This and the next three update calls return ApiResponse<Unit>, so callers learn only whether
     * the call succeeded.
     */
    suspend fun updateWalkingBouts(request: UpdateWalkingBoutsRequest): ApiResponse <Unit>
    suspend fun updateDailySteps(request: DailyStepsBody): ApiResponse <Unit>
    suspend fun updateProfile(args: NetworkUpdateProfile): ApiResponse<Unit>
    suspend fun updateDeviceInfo(request: DeviceInfoRequest): ApiResponse<Unit>
    /**
     * Pages with limit, nextCursor and descending, and modifiedAfter defaults to null, so callers
     * may leave that filter out.
     */
    suspend fun getBackgroundWalks(
        limit: Int,
        nextCursor: String?,
        modifiedAfter: String? = null,
        descending: Boolean
    ): ApiResponse<BackgroundWalkDataResponse>

    /**
     * Unlike the other getters, it reports through OSTResult and takes timeout and interval values
     * whose units the signature does not fix.
     */
    suspend fun getMotionMeasurement(
        uuid: String,
        timeout: Long,
        interval: Long
    ): OSTResult<MotionMeasurementDto>

    /**
     * Every filter is nullable, but only type and uuid have defaults, so callers must still pass
     * nextCursor, descending, limit and modifiedAfter explicitly, even as null.
     */
    suspend fun getMotionMeasurements(
        nextCursor: String?,
        descending: Boolean?,
        limit: Int?,
        type: OSTActivityType? = null,
        modifiedAfter: String?,
        uuid: String? = null
    ): ApiResponse<MotionMeasurementResponse>

    /**
     * Each editable field defaults to null, and the result itself is a nullable ApiResponse, so
     * callers must handle a null return as well as the response.
     */
    suspend fun updateMotionMeasurement(
        uuid: String,
        note: String? = null,
        tags: List<String>? = null,
        levelOfAssistance: OSTLevelOfAssistance? = null,
        assistiveDevice: OSTAssistiveDevice? = null
    ): ApiResponse<*>?

    suspend fun deleteMotionMeasurement(uuid: String): ApiResponse<*>?

    suspend fun uploadBgSample(
        uuid: String,
        bgSample: BgSample,
        file: File
    ): UploadResult

    /**
     * Sends a local File together with its measurement metadata and reports the outcome as
     * UploadResult rather than ApiResponse.
     */
    suspend fun uploadInAppMotionMeasurement(
        uuid: String,
        motionMeasurement: OSTMotionMeasurement,
        file: File
    ): UploadResult

    /**
     * Takes the file first and the recording UUID second, which is the reverse of the other upload
     * calls.
     */
    suspend fun uploadSoundFile(file: File, recordingUUID: String): UploadResult

    /**
     * Returns ApiResponse<Unit>, while the background variant below returns a nullable ApiResponse
     * of unknown type.
     */
    suspend fun inAppPerceptionCreate(
        request: InAppPerceptionCreateRequest
        ): ApiResponse<Unit>

    suspend fun bgPerceptionCreate(
        request: BackgroundPerceptionCreateRequest
    ): ApiResponse<*>?
    suspend fun getNorms(request: NormsRequest): ApiResponse<NormsDto>
    suspend fun getMetadata(): ApiResponse<ParametersDto>
    /**
     * Looks up insights by uuid alone, with no request body.
     */
    suspend fun getInsights(uuid: String): ApiResponse<InsightsDto>
    /**
     * Sends a NoRetentionDataRequest body along with the uuid and returns a separate DTO type from
     * getInsights.
     */
    suspend fun getStatelessInsights(
        uuid: String,
        data: NoRetentionDataRequest
    ): ApiResponse<StatelessInsightsDto>
    /**
     * Not a suspend function, so it can be called outside a coroutine.
     */
    fun overrideBaseUrl(baseUrl: String)

}
