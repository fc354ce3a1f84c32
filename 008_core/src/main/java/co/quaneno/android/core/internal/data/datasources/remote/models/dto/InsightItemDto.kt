/*
 * Serializable insight record that maps snake_case JSON keys onto properties; textMarkdown,
 * insightType and rank have no defaults, so decoding fails when any of them is missing.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InsightItemDto(
    @SerialName("param_name") val paramName: String? = null,
    @SerialName("text_markdown") val textMarkdown: String,
    val intent: String? = null,
    @SerialName("insight_type") val insightType: String,
    val rank: Float
)
