package co.quaneno.android.core.insights

import co.quaneno.android.core.OSTParamName

/**
 * One insight about a measurement, as markdown text; paramName is null when it is about no single
 * parameter.
 */
data class OSTInsight(
    val paramName: OSTParamName?,
    val textMarkdown: String,
    val intent: OSTIntent?,
    val insightType: OSTInsightType?,
    val rank: Float,
)
