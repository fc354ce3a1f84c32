/*
 * One insight from the server. text_markdown, insight_type and rank must be present, while
 * param_name and intent default to null when missing.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InsightItemDto(
    @SerialName("param_name") val paramName: String? = null,
    @SerialName("text_markdown") val textMarkdown: String,
    @SerialName("intent") val intent: String? = null,
    @SerialName("insight_type") val insightType: String,
    @SerialName("rank") val rank: Float,
)
