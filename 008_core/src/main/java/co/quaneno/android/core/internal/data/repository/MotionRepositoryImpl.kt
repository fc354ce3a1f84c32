/*
 * Turns remote responses about motion norms, parameter metadata and insights into OSTResult values
 * for callers. Each method makes one call to RemoteDataSource. It maps ApiResponse.Success through
 * asDomainModel into OSTResult.Success, and passes the error of ApiResponse.Failure unchanged into
 * OSTResult.Error. The class keeps no state other than the injected data source, so calls are
 * independent and can run in any order.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.OSTInsights
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.OSTParameterMetadata
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.NormsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.NoRetentionDataRequest
import co.quaneno.android.core.internal.data.domain.InternalNorm
import co.quaneno.android.core.internal.data.domain.asDomainModel

/**
 * No response is cached here, so each repository call goes through to the remote data source.
 */
internal class MotionRepositoryImpl (
    private val remoteDataSource: RemoteDataSource
): MotionRepository {
    override suspend fun getNorms(request: NormsRequest): OSTResult<Map<OSTParamName, InternalNorm>> {
        val response = remoteDataSource.getNorms(request)

        return when (response) {
            is ApiResponse.Success ->
                OSTResult.Success(response.value.asDomainModel())
            is ApiResponse.Failure ->
                OSTResult.Error(response.error)
        }
    }

    override suspend fun getMetadata(): OSTResult<Map<OSTParamName, OSTParameterMetadata>> {
        when (val response = remoteDataSource.getMetadata()) {
            is ApiResponse.Success -> return OSTResult.Success(response.value.asDomainModel())
            is ApiResponse.Failure -> return OSTResult.Error(response.error)
        }
    }

    /**
     * The uuid is passed unchanged to the remote call, and success yields a domain OSTInsights.
     */
    override suspend fun getInsights(uuid: String): OSTResult<OSTInsights> {
        return when(val response = remoteDataSource.getInsights(uuid)) {
            is ApiResponse.Success -> OSTResult.Success(response.value.asDomainModel())
            is ApiResponse.Failure -> OSTResult.Error(response.error)
        }
    }

    /**
     * This is like getInsights, but it also sends the caller's NoRetentionDataRequest with the
     * uuid. Both map to the same OSTInsights result type.
     */
    override suspend fun getStatelessInsights(uuid: String, data: NoRetentionDataRequest): OSTResult<OSTInsights> {
        return when(val response = remoteDataSource.getStatelessInsights(uuid, data)) {
            is ApiResponse.Success -> OSTResult.Success(response.value.asDomainModel())
            is ApiResponse.Failure -> OSTResult.Error(response.error)
        }
    }
}
