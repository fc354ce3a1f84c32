package co.quaneno.android.core.motionLab

/**
 * What the user tells about a recording; built with [OSTUserInputMetaDataScope].
 */
data class OSTUserInputMetaData(
    val note: String? = null,
    val tags: List<String>? = null,
    val assistiveDevice: OSTAssistiveDevice? = null,
    val levelOfAssistance: OSTLevelOfAssistance? = null,
    val walkCourseLength: OSTWalkCourseLength? = null,
    val customMetadata: Map<String, Any>? = null,
)
