package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A measurement's metadata as the server lists it; every key may be absent. */
@Serializable
data class MeasurementMetadataDto(
    val locale: String? = null,
    val seconds: Int? = null,
    val steps: Int? = null,
    @SerialName("last_modified") val lastModified: String? = null,
    val note: String? = null,
    val tags: List<String> = emptyList(),
    @SerialName("assistive_device") val assistiveDevice: Int? = null,
    @SerialName("level_of_assistance") val levelOfAssistance: Int? = null,
    @SerialName("geo_lat") val geoLat: Double? = null,
    @SerialName("geo_lng") val geoLng: Double? = null,
    @SerialName("data_path") val dataPath: String? = null,
    @SerialName("audio_data_path") val audioDataPath: String? = null,
)
