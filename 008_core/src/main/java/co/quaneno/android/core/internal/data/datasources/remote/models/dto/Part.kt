/*
 * Holds one colored span between start and end, decoded from snake_case keys.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Part(
    @SerialName("start") val start: Float,
    @SerialName("end") val end: Float,
    @SerialName("color") val color: String,
    @SerialName("include_start") val includeStart: Boolean,
    @SerialName("include_end") val includeEnd: Boolean
)
