/*
 * Decodes one norm from JSON: a parameter's low and high limits for an activity, plus optional
 * color and boolean norm data.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing discrete_colors or boolean_norms keys decode to null through their defaults; the other
 * four keys must be present.
 */
@Serializable
data class NormDto(
    @SerialName("param_name")
    val paramName: String,
    @SerialName("activity")
    val activity: String,
    @SerialName("low_limit")
    val lowLimit: Float,
    @SerialName("high_limit")
    val highLimit: Float,
    @SerialName("discrete_colors")
    val discreteColors: DiscreteColors? = null,
    @SerialName("boolean_norms")
    val booleanNorms: BooleanNorms? = null,
)
