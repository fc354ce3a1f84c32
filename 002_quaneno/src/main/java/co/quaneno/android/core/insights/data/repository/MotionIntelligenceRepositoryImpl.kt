/*
 * Fulfils the repository contract by calling the remote insights source, wrapping each raw
 * response with toOstResult, and mapping only successful payloads to domain types with
 * asDomainModel. All three methods share this shape, and the class keeps no state beyond the
 * injected data source.
 */
package co.quaneno.android.core.insights.data.repository

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.insights.OSTInsightsData
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.core.insights.data.domain.InternalNorm
import co.quaneno.android.core.insights.data.domain.asDomainModel
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSource
import co.quaneno.android.core.toOstResult

/**
 * The remote data source is the only dependency, so replacing it changes where all three lookups
 * fetch from.
 */
class MotionIntelligenceRepositoryImpl(
    private val remoteDataSource: InsightsRemoteDataSource
) : MotionIntelligenceRepository {

    /**
     * The when handles only Success and Error, so adding an OSTResult subtype stops this from
     * compiling; an Error is returned as is, with no mapping or retry.
     */
    override suspend fun getNorms(patientId: String): OSTResult<Map<OSTParamName, InternalNorm>> =
        when (val result = remoteDataSource.getNorms(patientId).toOstResult()) {
            is OSTResult.Success -> OSTResult.Success(result.data.asDomainModel())
            is OSTResult.Error -> result
        }

    override suspend fun getMetadata(patientId: String): OSTResult<Map<OSTParamName, OSTParameterMetadata>> =
        when (val result = remoteDataSource.getMetadata(patientId).toOstResult()) {
            is OSTResult.Success -> OSTResult.Success(result.data.asDomainModel())
            is OSTResult.Error -> result
        }

    override suspend fun getMeasurementInsights(patientId: String, uuid: String): OSTResult<OSTInsightsData> =
        when (val result = remoteDataSource.getMeasurementInsights(patientId, uuid).toOstResult()) {
            is OSTResult.Success -> OSTResult.Success(result.data.asDomainModel())
            is OSTResult.Error -> result
        }
}
