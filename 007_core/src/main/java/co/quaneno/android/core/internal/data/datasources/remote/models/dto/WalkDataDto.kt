/*
 * Holds one walk record read from JSON by Gson, which matches each key by its @SerializedName
 * string rather than by the property name. Kotlin properties can therefore be renamed freely,
 * while changing an annotation string changes which JSON key is read. The timestamp and uuid stay
 * raw strings, with no parsing or validation here.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.dto

import com.google.gson.annotations.SerializedName

data class WalkDataDto(
    @SerializedName("timestamp") val timestamp: String,
    @SerializedName("uuid") val uuid: String,
    @SerializedName("steps") val steps: Int,
    @SerializedName("status") val status: Int,
    @SerializedName("walk_score") val walkScore: Double,
    @SerializedName("distance") val distance: Double,
    @SerializedName("cadence") val cadence: Double,
    @SerializedName("cadence_variability") val cadenceVariability: Double,
    @SerializedName("velocity") val velocity: Double,
    @SerializedName("velocity_variability") val velocityVariability: Double,
    @SerializedName("consistency") val consistency: Double,
    @SerializedName("stride_length") val strideLength: Double,
    @SerializedName("step_length_left") val stepLengthLeft: Double,
    @SerializedName("step_length_right") val stepLengthRight: Double,
    @SerializedName("step_length_asymmetry") val stepLengthAsymmetry: Double,
    @SerializedName("base_width") val baseWidth: Double,
    @SerializedName("double_support") val doubleSupport: Double,
    @SerializedName("single_support_right") val singleSupportRight: Double,
    @SerializedName("single_support_left") val singleSupportLeft: Double,
    @SerializedName("stance_right") val stanceRight: Double,
    @SerializedName("stance_left") val stanceLeft: Double,
    @SerializedName("stance_asymmetry") val stanceAsymmetry: Double
)
