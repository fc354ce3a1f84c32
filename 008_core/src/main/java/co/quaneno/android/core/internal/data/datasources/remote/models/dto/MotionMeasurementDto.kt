/*
 * Describes one motion measurement record as kotlinx.serialization maps it to and from JSON,
 * renaming snake_case keys and giving optional fields defaults.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import co.quaneno.android.core.motionLab.OSTMeasurementError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only id, timestamp and type have no default, so JSON without any of them fails to decode. An
 * absent parameters or parameter_arrays key decodes as an empty map, while an explicit null keeps
 * null. Custom metadata values stay raw JSON elements.
 */
@Serializable
data class MotionMeasurementDto(
    val id: String,
    val status: Int? = null,
    val timestamp: String,
    @SerialName("upload_time") val uploadTime: String? = null,
    val type: String,
    @SerialName("custom_metadata") val customMetadata: Map<String, JsonElement> = emptyMap(),
    val metadata: MeasurementMetadataDto = MeasurementMetadataDto(),
    @SerialName("parameters") val params: Map<String, Float>? = emptyMap(),
    @SerialName("parameter_arrays") val parameterArrays: Map<String, List<Float>>? = emptyMap(),
    val error: OSTMeasurementError? = null,
    @SerialName("result_state")
    val resultState: Int? = null,
)
