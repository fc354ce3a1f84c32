/*
 * Declares lookups of norms, parameter metadata and insights for motion parameters. Each
 * suspending call wraps its value in OSTResult, and norms and metadata are keyed by OSTParamName.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.OSTInsights
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.OSTParameterMetadata
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.NormsRequest
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless.NoRetentionDataRequest
import co.quaneno.android.core.internal.data.domain.InternalNorm

internal interface MotionRepository {
    suspend fun getNorms(request: NormsRequest): OSTResult<Map<OSTParamName, InternalNorm>>

    suspend fun getMetadata(): OSTResult<Map<OSTParamName, OSTParameterMetadata>>

    suspend fun getInsights(uuid: String): OSTResult<OSTInsights>

    /**
     * Same result type as getInsights, but it also takes the measurement data in a
     * NoRetentionDataRequest.
     */
    suspend fun getStatelessInsights(
        uuid: String,
        data: NoRetentionDataRequest
    ): OSTResult<OSTInsights>
}
