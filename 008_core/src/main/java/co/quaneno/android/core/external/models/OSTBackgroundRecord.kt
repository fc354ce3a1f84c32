package co.quaneno.android.core.external.models

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.measurement.OSTBackgroundMetadata
import co.quaneno.android.core.internal.Annotations
import co.quaneno.android.core.internal.serialization.ParamNameMapSerializer
import kotlinx.serialization.Serializable

/**
 * Background record: timestamp, local date, metadata and parameter values.
 */
@Annotations.Internal
@Serializable
data class OSTBackgroundRecord(
    val timestamp: Long,
    val dateLocal: String? = null,
    val metadata: OSTBackgroundMetadata? = null,
    @Serializable(with = ParamNameMapSerializer::class) val params: Map<OSTParamName, Float> = emptyMap(),
)
