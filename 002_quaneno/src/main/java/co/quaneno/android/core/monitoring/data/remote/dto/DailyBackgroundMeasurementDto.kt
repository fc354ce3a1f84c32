/*
 * Holds one day's background measurement as decoded from JSON, with named float parameters.
 */
package co.quaneno.android.core.monitoring.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only parameters has a default, so it may be absent; the other three keys must be present to
 * decode.
 */
@Serializable
data class DailyBackgroundMeasurementDto(
    @SerialName("date_local") val dateLocal: String,
    @SerialName("timestamp") val timestamp: String,
    @SerialName("parameters") val parameters: Map<String, Float> = emptyMap(),
    @SerialName("last_modified") val lastModified: String,
)
