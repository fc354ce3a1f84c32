package co.quaneno.android.core.common.data.datasources.remote.models.dto

import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The metadata the server keeps for a measurement. Every key may be absent. assistive_device and
 * level_of_assistance carry the value of OSTAssistiveDevice and OSTLevelOfAssistance.
 */
@Serializable
data class MeasurementMetadataDto(
    @SerialName("locale") val locale: String? = null,
    @SerialName("seconds") val seconds: Int? = null,
    @SerialName("steps") val steps: Int? = null,
    @SerialName("last_modified") val lastModified: String? = null,
    @SerialName("note") val note: String? = null,
    @SerialName("tags") val tags: List<String>? = null,
    @SerialName("assistive_device") val assistiveDevice: Int? = null,
    @SerialName("level_of_assistance") val levelOfAssistance: Int? = null,
    @SerialName("walk_course_length") val walkCourseLength: OSTWalkCourseLength? = null,
    @SerialName("self_report") val selfReport: Boolean? = null,
    @SerialName("geo_lat") val geoLat: Double? = null,
    @SerialName("geo_lng") val geoLng: Double? = null,
    @SerialName("data_path") val dataPath: String? = null,
    @SerialName("audio_data_path") val audioDataPath: String? = null,
)
