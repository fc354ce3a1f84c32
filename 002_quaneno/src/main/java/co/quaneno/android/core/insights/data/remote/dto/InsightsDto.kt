/*
 * A set of insights under one uuid; deserialization requires both keys.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InsightsDto(
    @SerialName("uuid") val uuid: String,
    @SerialName("insights") val insights: List<InsightItemDto>,
)
