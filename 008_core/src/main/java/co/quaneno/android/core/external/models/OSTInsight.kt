package co.quaneno.android.core.external.models

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.insights.OSTInsightType

/**
 * Insight producible from recording
 */
data class OSTInsight(
    val paramName: OSTParamName?,
    val textMarkdown: String,
    val intent: OSTIntent?,
    val insightType: OSTInsightType?,
    val rank: Float
)
