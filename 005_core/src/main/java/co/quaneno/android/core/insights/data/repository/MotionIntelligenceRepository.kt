/*
 * Declares the suspending calls that load parameter norms, parameter metadata and per-measurement
 * insights, each wrapped in an OSTResult.
 */
package co.quaneno.android.core.insights.data.repository

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.insights.OSTInsights
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.core.insights.data.domain.InternalNorm

interface MotionIntelligenceRepository {

    suspend fun getNorms(): OSTResult<Map<OSTParamName, InternalNorm>>

    suspend fun getMetadata(): OSTResult<Map<OSTParamName, OSTParameterMetadata>>

    /**
     * The uuid picks the measurement whose insights are loaded.
     */
    suspend fun getMeasurementInsights(uuid: String): OSTResult<OSTInsights>
}
