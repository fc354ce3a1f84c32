/*
 * Adapts the RemoteDataSource interface in a class that takes no constructor arguments and holds
 * no instance state; its companion object provides a TAG string taken from the class name.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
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

/**
 * Kotlin's internal modifier means only code compiled in the same module can name this class
 * directly.
 */
internal class KtorDataSource() : RemoteDataSource {
    override suspend fun getWalkSummery(
        uuid: String,
        timeout: Long,
        interval: Long
    ): Result<WalkDataDto> {
        TODO("Not yet implemented")
    }

    override suspend fun getWalks(
        limit: Int,
        inApp: Boolean,
        offset: Int,
        descending: Boolean
    ): ApiResponse<WalkDataResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun getWalksAggregated(
        timestamp: String,
        durationInDays: Int,
        windowHours: Int
    ): ApiResponse<WalkDataAggregatedResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun uploadBgSample(
        uuid: String,
        bgSample: BgSample,
        file: File
    ): UploadResult {
        TODO("Not yet implemented")
    }

    override suspend fun uploadInAppWalk(
        uuid: String,
        walk: Walk,
        file: File
    ): UploadResult {
        TODO("Not yet implemented")
    }

    override suspend fun connect(args: ConnectV2Request): ApiResponse<ConnectV2Response> {
        TODO("Not yet implemented")
    }

    override suspend fun updateProfile(args: NetworkUpdateProfile): ApiResponse<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun getConfig(): ApiResponse<ConfigResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun inAppUploadGetUrl(request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun inAppPerceptionCreate(request: InAppPerceptionCreateRequest): ApiResponse<Unit> {
        TODO("Not yet implemented")
    }

    override suspend fun bgUploadGetUrl(request: UploadGetS3UrlRequest): ApiResponse<GetS3UrlResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun bgPerceptionCreate(request: BackgroundPerceptionCreateRequest): ApiResponse<out Any> {
        TODO("Not yet implemented")
    }

    companion object {
        /**
         * Java reflection gives the unqualified class name, so TAG is "KtorDataSource" and stays
         * in step with the class if it is renamed. It is computed once, when the companion object
         * is initialised.
         */
        val TAG: String = KtorDataSource::class.java.simpleName
    }
}
