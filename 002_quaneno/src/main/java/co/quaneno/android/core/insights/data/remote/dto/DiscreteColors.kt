/*
 * Colour ranges as they arrive in JSON; both keys are optional and default to null.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DiscreteColors(
    @SerialName("units") val units: String? = null,
    @SerialName("parts") val parts: List<Part>? = null,
)
