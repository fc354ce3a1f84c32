/*
 * Declares suspending lookups, each keyed by a patient id, that return an OSTResult: norms and
 * parameter metadata as maps keyed by OSTParamName, and the insights for one measurement chosen by
 * uuid.
 */
package co.quaneno.android.core.insights.data.repository

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.insights.OSTInsightsData
import co.quaneno.android.core.insights.OSTParameterMetadata
import co.quaneno.android.core.insights.data.domain.InternalNorm

interface MotionIntelligenceRepository {
    suspend fun getNorms(patientId: String): OSTResult<Map<OSTParamName, InternalNorm>>
    suspend fun getMetadata(patientId: String): OSTResult<Map<OSTParamName, OSTParameterMetadata>>
    suspend fun getMeasurementInsights(patientId: String, uuid: String): OSTResult<OSTInsightsData>
}
