/*
 * Suspending contract for server calls: connect, config, profile, walk queries and summaries, and
 * two upload paths, one for in-app walks and one for background samples. Each upload path has its
 * own URL request and perception-create request. Most calls return an ApiResponse wrapping a typed
 * body; the uploads return UploadResult and the walk summary returns Result.
 */
package co.quaneno.android.core.internal.data.datasources.remote

import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.NetworkUpdateProfile
import co.quaneno.android.core.internal.data.datasources.remote.models.Result
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.BackgroundPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.ConnectV2Request
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.InAppPerceptionCreateRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UploadGetS3UrlRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConfigResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.ConnectV2Response
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.WalkDataAggregatedResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.WalkDataResponse
import co.quaneno.android.core.internal.data.domain.BgSample
import java.io.File

interface RemoteDataSource {
    suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response>
    suspend fun getConfig(): ApiResponse<ConfigResponse>
    /**
     * Its body type is Unit, so callers get no data back beyond what ApiResponse itself holds.
     */
    suspend fun updateProfile(args: NetworkUpdateProfile): ApiResponse<Unit>

    /**
     * Unlike the other reads, it takes timeout and interval as Long values and returns Result
     * rather than ApiResponse.
     */
    suspend fun getWalkSummery(
        uuid: String,
        timeout: Long,
        interval: Long
    ): Result<WalkDataDto>

    suspend fun getWalks(
        limit: Int,
        inApp: Boolean,
        offset: Int,
        descending: Boolean
    ): ApiResponse<WalkDataResponse>

    /**
     * timestamp is passed as a String rather than a Date, so the caller does the formatting.
     */
    suspend fun getWalksAggregated(
        timestamp: String,
        durationInDays: Int,
        windowHours: Int
    ): ApiResponse<WalkDataAggregatedResponse>

    /**
     * Both upload methods share this shape: an id, the domain record and a File, returning
     * UploadResult.
     */
    suspend fun uploadBgSample(
        uuid: String,
        bgSample: BgSample,
        file: File
    ): UploadResult

    suspend fun uploadInAppWalk(
        uuid: String,
        walk: Walk,
        file: File
    ): UploadResult

    /**
     * The in-app pair and the background pair take the same UploadGetS3UrlRequest type and differ
     * only in their create request.
     */
    suspend fun inAppUploadGetUrl(request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse>
    suspend fun inAppPerceptionCreate(request: InAppPerceptionCreateRequest): ApiResponse<Unit>
    suspend fun bgUploadGetUrl(request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse>
    /**
     * The return type is star-projected, so callers cannot read the body as any specific type
     * without a cast.
     */
    suspend fun bgPerceptionCreate(request: BackgroundPerceptionCreateRequest): ApiResponse<*>
}
