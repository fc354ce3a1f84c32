/*
 * Declares suspending calls that fetch a patient's norms, parameter metadata and measurement
 * insights, each wrapped in an ApiResponse. The DTOs they return are converted by the
 * asDomainModel mappers.
 */
package co.quaneno.android.core.insights.data.remote

import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.insights.data.remote.dto.InsightsDto
import co.quaneno.android.core.insights.data.remote.dto.NormsDto
import co.quaneno.android.core.insights.data.remote.dto.ParametersDto

interface InsightsRemoteDataSource {
    suspend fun getNorms(patientId: String): ApiResponse<NormsDto>

    suspend fun getMetadata(patientId: String): ApiResponse<ParametersDto>

    suspend fun getMeasurementInsights(
        patientId: String,
        uuid: String,
    ): ApiResponse<InsightsDto>
}
