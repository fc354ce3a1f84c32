package co.quaneno.android.core.external.models.aggregate

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.internal.utils.Annotations

/**
 * Public data class to hold aggregated params for a time range
 */
@Annotations.Public
data class OSTAggregatedBackgroundRecord(
    val startTime: Long,
    val endTime: Long,
    val params: Map<OSTParamName, Float>,
)
