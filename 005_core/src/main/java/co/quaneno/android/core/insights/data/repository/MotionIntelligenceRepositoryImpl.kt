/*
 * Adapts the remote insights data source to the repository contract. Each method makes one remote
 * call, maps a successful ApiResponse to domain models through asDomainModel, and turns a failure
 * into an OSTResult.Error. No state is kept between calls, so the methods can be called in any
 * order.
 */
package co.quaneno.android.core.insights.data.repository

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.insights.OSTInsights
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.core.insights.data.domain.InternalNorm
import co.quaneno.android.core.insights.data.domain.asDomainModel
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSource

internal class MotionIntelligenceRepositoryImpl(
    private val remoteDataSource: InsightsRemoteDataSource
) : MotionIntelligenceRepository {

    override suspend fun getNorms(): OSTResult<Map<OSTParamName, InternalNorm>> =
        when(val response = remoteDataSource.getNorms()) {
            is ApiResponse.Success -> OSTResult.Success(response.value.asDomainModel())
            is ApiResponse.Failure -> OSTResult.Error(OSTResult.Code.SERVER_ERROR, response.error.message ?: "Failed to load norms")
        }

    override suspend fun getMetadata(): OSTResult<Map<OSTParamName, OSTParameterMetadata>> =
        when(val response = remoteDataSource.getMetadata()) {
            is ApiResponse.Success -> OSTResult.Success(response.value.asDomainModel())
            is ApiResponse.Failure -> OSTResult.Error(OSTResult.Code.SERVER_ERROR, response.error.message ?: "Failed to load metadata")
        }

    /**
     * The uuid is forwarded unchanged, so an unknown or empty uuid is handled only by what the
     * remote call returns.
     */
    override suspend fun getMeasurementInsights(uuid: String): OSTResult<OSTInsights> =
        when(val response = remoteDataSource.getMeasurementInsights(uuid)) {
            is ApiResponse.Success -> OSTResult.Success(response.value.asDomainModel())
            is ApiResponse.Failure -> OSTResult.Error(OSTResult.Code.SERVER_ERROR, response.error.message ?: "Failed to load insights")
        }
}
