/*
 * Holds one motion measurement record read from the remote server with kotlinx.serialization,
 * mapping its snake_case JSON keys to Kotlin properties. Only id, timestamp and type must be
 * present.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.dto

import co.quaneno.android.core.motionLab.ServerError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Missing keys take the defaults below. params and parameterArrays are nullable but default to
 * empty maps, so an absent key decodes as an empty map while an explicit JSON null decodes as
 * null.
 */
@Serializable
data class MotionMeasurementDto(
    @SerialName(value = "id") val id: String,
    @SerialName(value = "status") val status: Int? = null,
    @SerialName(value = "timestamp") val timestamp: String,
    @SerialName(value = "upload_time") val uploadTime: String? = null,
    @SerialName(value = "type") val type: String,
    @SerialName(value = "custom_metadata") val customMetadata: Map<String, JsonElement> = emptyMap(),
    @SerialName("metadata") val metadata: MeasurementMetadataDto = MeasurementMetadataDto(),
    @SerialName(value = "parameters") val params: Map<String, Float>? = emptyMap(),
    @SerialName(value = "parameter_arrays") val parameterArrays: Map<String, List<Float>>? = emptyMap(),
    @SerialName(value = "error") val error: ServerError? = null,
    @SerialName(value = "result_state") val resultState: Int? = null,
    @SerialName(value = "summary_url") val summaryUrl: String? = null
)
