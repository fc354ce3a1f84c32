/*
 * One parameter's limits for an activity, as the server sends them. The activity is a raw string
 * here, and both colour blocks may be absent.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NormDto(
    @SerialName("param_name") val paramName: String,
    @SerialName("activity") val activity: String,
    @SerialName("low_limit") val lowLimit: Float,
    @SerialName("high_limit") val highLimit: Float,
    @SerialName("discrete_colors") val discreteColors: DiscreteColors? = null,
    @SerialName("boolean_norms") val booleanNorms: BooleanNorms? = null,
)
