/*
 * Describes one parameter as the server sends it, with its names, units, category and activity as
 * strings. param_name, display_name, category and activity must be present; every other key may be
 * absent and becomes null.
 */
package co.quaneno.android.core.insights.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParameterDto(
    @SerialName("param_name") val paramName: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("units") val units: String? = null,
    @SerialName("imperial_units") val imperialUnits: String? = null,
    @SerialName("sort_key") val sortKey: Float? = null,
    @SerialName("category") val category: String,
    @SerialName("activity") val activity: String,
    @SerialName("is_main_param") val isMainParam: Boolean? = null,
    @SerialName("low_range") val lowRange: Float? = null,
    @SerialName("high_range") val highRange: Float? = null,
    @SerialName("round_digits") val roundDigits: Float? = null,
    @SerialName("imperial_round_digits") val imperialRoundDigits: Float? = null,
)
