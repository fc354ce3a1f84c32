/*
 * One coloured span from start to end; the include flags say whether each endpoint belongs to it.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Part(
    @SerialName("start") val start: Float,
    @SerialName("end") val end: Float,
    @SerialName("color") val color: String,
    @SerialName("include_start") val includeStart: Boolean,
    @SerialName("include_end") val includeEnd: Boolean,
)
