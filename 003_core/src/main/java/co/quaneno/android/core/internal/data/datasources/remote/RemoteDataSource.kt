/*
 * Declares the internal contract for calls to the remote backend: connecting and disconnecting,
 * fetching features, metadata, norms and insights, pushing profile, device, step and walking-bout
 * updates, paging and editing motion measurements, and uploading sample, measurement and sound
 * files. The interface keeps no state, and each call is a suspend function, so it must be called
 * from a coroutine. Most calls wrap their result in ApiResponse, while the single-measurement
 * fetch returns OSTResult and the file uploads return UploadResult, so callers handle three result
 * shapes.
 */
package co.quaneno.android.core.internal.data.datasources.remote

import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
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
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.InAppPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.NormsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UpdateWalkingBoutsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.NoRetentionDataRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.AnalyticsJwtResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.BackgroundWalkDataResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectAsClinicianResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.monitoring.data.remote.responses.DailyBackgroundMeasurementResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.FeaturesResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.MotionMeasurementResponse
import co.quaneno.android.core.internal.data.domain.BgSample
import java.io.File

/**
 * Callers get the default argument values declared here through this type, and Kotlin forbids
 * overriding implementations from declaring their own, so changing a default here changes it for
 * every caller.
 */
internal interface RemoteDataSource {

    fun overrideBaseUrl(baseUrl: String)

    suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response>

    suspend fun connectAsClinician(distinctId: String): ApiResponse<ConnectAsClinicianResponse>

    suspend fun getAnalyticsJwt(): ApiResponse<AnalyticsJwtResponse>

    suspend fun disconnect(): ApiResponse<Unit>

    suspend fun getFeatures(): ApiResponse<FeaturesResponse>

    suspend fun updateWalkingBouts(request: UpdateWalkingBoutsRequest): ApiResponse<Unit>

    suspend fun updateDailySteps(request: DailyStepsBody): ApiResponse<Unit>

    suspend fun updateProfile(args: NetworkUpdateProfile): ApiResponse<Unit>

    suspend fun updateDeviceInfo(request: DeviceInfoRequest): ApiResponse<Unit>

    /**
     * Paging takes a limit and a nullable nextCursor; modifiedAfter may be left out, but
     * descending has no default and must always be passed.
     */
    suspend fun getBackgroundWalks(
        limit: Int,
        nextCursor: String?,
        modifiedAfter: String? = null,
        descending: Boolean,
    ): ApiResponse<BackgroundWalkDataResponse>

    /**
     * Unlike the list call, this fetch returns OSTResult rather than ApiResponse and takes a
     * timeout and an interval as Long values whose units the implementation decides.
     */
    suspend fun getMotionMeasurement(
        uuid: String,
        timeout: Long,
        interval: Long,
    ): OSTResult<MotionMeasurementDto>

    /**
     * Every filter is nullable, yet only type and uuid default to null; nextCursor, descending,
     * limit and modifiedAfter must be passed explicitly, even when null.
     */
    suspend fun getMotionMeasurements(
        nextCursor: String?,
        descending: Boolean?,
        limit: Int?,
        type: OSTActivityType? = null,
        modifiedAfter: String?,
        uuid: String? = null,
    ): ApiResponse<MotionMeasurementResponse>

    /**
     * Only uuid is required, so a caller can pass just a note and leave tags, level of assistance
     * and assistive device as null. The star-projected return type means callers cannot rely on
     * any body type.
     */
    suspend fun updateMotionMeasurement(
        uuid: String,
        note: String? = null,
        tags: List<String>? = null,
        levelOfAssistance: OSTLevelOfAssistance? = null,
        assistiveDevice: OSTAssistiveDevice? = null,
    ): ApiResponse<*>

    suspend fun deleteMotionMeasurement(uuid: String): ApiResponse<*>

    suspend fun getDailyBackgroundMeasurements(modifiedAfter: String? = null): ApiResponse<DailyBackgroundMeasurementResponse>

    /**
     * Takes the file along with its metadata object and returns UploadResult instead of
     * ApiResponse, as the in-app measurement and sound uploads below also do.
     */
    suspend fun uploadBgSample(
        uuid: String,
        bgSample: BgSample,
        file: File,
    ): UploadResult

    suspend fun uploadInAppMotionMeasurement(
        uuid: String,
        motionMeasurement: OSTMotionMeasurement,
        file: File,
    ): UploadResult

    suspend fun inAppPerceptionCreate(request: InAppPerceptionCreateRequest): ApiResponse<Unit>

    suspend fun bgPerceptionCreate(request: BackgroundPerceptionCreateRequest): ApiResponse<*>

    suspend fun getNorms(request: NormsRequest): ApiResponse<NormsDto>

    suspend fun getMetadata(): ApiResponse<ParametersDto>

    suspend fun getInsights(uuid: String): ApiResponse<InsightsDto>

    suspend fun getStatelessInsights(uuid: String, data: NoRetentionDataRequest): ApiResponse<StatelessInsightsDto>

    suspend fun uploadSoundFile(file: File, recordingUUID: String): UploadResult

    /**
     * Unlike the other updates, which return ApiResponse<Unit> or ApiResponse<*>, this one is
     * typed ApiResponse<Any>.
     */
    suspend fun updateWalkCourseLength(uuid: String, requestBody: OSTWalkCourseLength): ApiResponse<Any>
}
