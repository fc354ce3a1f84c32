/*
 * Serializable record of one day's background measurements, written under snake_case field names.
 * The local date stays a string beside the Long timestamp and last-modified values, and the
 * parameters map of OSTParamName to Float goes through ParamNameMapSerializer.
 */
package co.quaneno.android.core.monitoring

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.common.serialization.ParamNameMapSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OSTDailyBackgroundMeasurement(
    @SerialName("date_local")
    val dateLocal: String,
    @SerialName("timestamp")
    val timestamp: Long,
    @SerialName("parameters")
    @Serializable(with = ParamNameMapSerializer::class)
    val parameters: Map<OSTParamName, Float>,
    @SerialName("last_modified")
    val lastModified: Long
)
