/*
 * Green-system limits as they arrive in JSON. Only green_system is required, as a raw string;
 * every other key may be absent and becomes null.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BooleanNorms(
    @SerialName("unit") val unit: String? = null,
    @SerialName("green_system") val greenSystem: String,
    @SerialName("above") val above: Float? = null,
    @SerialName("below") val below: Float? = null,
    @SerialName("inside") val inside: List<Float?>? = null,
    @SerialName("outside") val outside: List<Float?>? = null,
)
