/*
 * Declares the backend endpoints as suspend functions that Retrofit turns into HTTP calls. No path
 * starts with a slash, so each one is resolved relative to the configured base URL. Every method
 * returns a Retrofit Response wrapper, so a non-2xx status does not throw and callers must check
 * it themselves. Response<Any?> marks calls whose response body is not read.
 */
package co.quaneno.android.core.internal.data.datasources.remote.retrofit

import co.quaneno.android.core.internal.data.datasources.remote.models.NetworkUpdateProfile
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
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Stops Kotlin from emitting wildcard generics in the compiled signatures, so Retrofit sees exact
 * types such as Response<ConfigResponse> when it picks converters.
 */
@JvmSuppressWildcards
internal interface ApiService {

    @GET("sdk/v1/config/v2")
    suspend fun getConfig(): Response<ConfigResponse>

    @POST("sdk/v1/auth/v2/connect/")
    suspend fun connect(@Body body: ConnectV2Request): Response<ConnectV2Response>

    @PUT("sdk/v1/patient/v2/profile")
    suspend fun updateProfile(@Body body: NetworkUpdateProfile): Response<Any?>

    /**
     * Retrofit URL-encodes the uuid before it puts it into the path.
     */
    @GET("sdk/v1/gait/inapp/{uuid}/")
    suspend fun getWalkSummary(@Path("uuid") uuid: String): Response<WalkDataDto>

    @POST("sdk/v1/data_collection/perception/signed_s3_upload_url/")
    suspend fun uploadGetS3Url(@Body request: UploadGetS3UrlRequest): Response<GetS3UrlResponse>

    @POST("sdk/v1/data_collection/perception/background/")
    suspend fun backgroundPerceptionCreate(@Body body: BackgroundPerceptionCreateRequest): Response<Any?>

    @POST("sdk/v1/data_collection/perception/inapp/")
    suspend fun inAppPerceptionCreate(@Body body: InAppPerceptionCreateRequest): Response<Any?>

    @GET("sdk/v1/gait/list/")
    suspend fun getWalks(): Response<WalkDataResponse>

    /**
     * Builds a query such as ?timestamp=T&duration_in_days=7&window_hours=24. timeStamp is sent as
     * given, the Ints are sent through toString, and Retrofit URL-encodes every value.
     */
    @GET("sdk/v1/gait/background/aggregated")
    suspend fun getWalksAggregated(
        @Query("timestamp") timeStamp: String,
        @Query("duration_in_days") durationInDays: Int,
        @Query("window_hours") windowHours: Int,
    ): Response<WalkDataAggregatedResponse>

}
