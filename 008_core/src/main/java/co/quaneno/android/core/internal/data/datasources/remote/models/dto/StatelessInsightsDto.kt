/*
 * Maps a serialized payload whose insights key holds a list of InsightItemDto entries.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class StatelessInsightsDto(
    @SerialName("insights") val insights: List<InsightItemDto>,
)
