/*
 * Carries one day's background parameters in a kotlinx-serializable form whose wire keys are fixed
 * by @SerialName, so renaming a property leaves the format unchanged.
 */
package co.quaneno.android.core.external.models

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.internal.Annotations
import co.quaneno.android.core.internal.serialization.ParamNameMapSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing; the parameters map goes
 * through ParamNameMapSerializer, as params does in OSTBackgroundRecord.
 */
@Serializable
@Annotations.Internal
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
