package co.quaneno.android.core.motionLab

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The length of the walk course, in the units the user entered it in.
 */
@Serializable
data class OSTWalkCourseLength(
    @SerialName("length") val length: Int,
    @SerialName("units") val units: String,
) {
    companion object {
        fun getWalkCourseLength(length: Int, isImperial: Boolean) =
            OSTWalkCourseLength(length, if (isImperial) "feet" else "meters")
    }
}
