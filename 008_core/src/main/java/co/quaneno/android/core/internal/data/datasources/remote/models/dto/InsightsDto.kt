/*
 * Maps a JSON object with "uuid" and "insights" keys to a value through kotlinx.serialization.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so decoding fails if either key is missing.
 */
@Serializable
data class InsightsDto(
    @SerialName("uuid")
    val uuid: String,
    @SerialName("insights")
    val insights: List<InsightItemDto>
)
