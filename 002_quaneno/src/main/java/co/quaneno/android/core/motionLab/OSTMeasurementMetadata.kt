package co.quaneno.android.core.motionLab

import kotlinx.serialization.Serializable

/**
 * What is known about a recording besides its parameters. assistiveDevice and levelOfAssistance
 * hold the value of [OSTAssistiveDevice] and [OSTLevelOfAssistance].
 */
@Serializable
data class OSTMeasurementMetadata(
    val locale: String? = null,
    val seconds: Int? = null,
    val steps: Int? = null,
    val modified: String? = null,
    val note: String? = null,
    val tags: List<String>? = null,
    val assistiveDevice: Int? = null,
    val levelOfAssistance: Int? = null,
    val walkCourseLength: OSTWalkCourseLength? = null,
    val selfReport: Boolean? = null,
    val geoLat: Double? = null,
    val geoLng: Double? = null,
    val dataPath: String? = null,
    val audioDataPath: String? = null,
)
