/*
 * Serializable request model pairing a local date string with named float values.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization writes the fields under the keys date_local and parameters.
 */
@Serializable
data class SdkDailyBackgroundMeasurement(
    @SerialName("date_local")
    val dateLocal: String,
    @SerialName("parameters")
    val parameters: Map<String, Float>,
)
