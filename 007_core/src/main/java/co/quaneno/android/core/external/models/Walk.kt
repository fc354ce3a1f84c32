/*
 * Holds one walk record in which only uuid and timestamp are required, while every metric defaults
 * to null or zero. Three computed flags report status from which fields are filled in.
 */
package co.quaneno.android.core.external.models

import java.util.Date

data class Walk(
    val activityName: String? = null,
    val uuid: String,
    val timestamp: Date,
    val seconds: Int = 0,
    val steps: Int? = null,
    val walkScore: Int? = null,
    val dataPath: String? = null,
    val note: String? = null,
    val tags: List<String> = emptyList(),
    val geoLat: Double? = null,
    val geoLng: Double? = null,
    val pedometer: Int? = null,
    val uploadTime: Date? = null,
    val analysisTime: Date? = null,
    val distance: Float? = null,
    val cadence: Float? = null,
    val cadenceVariability: Float? = null,
    val velocity: Float? = null,
    val velocityVariability: Float? = null,
    val consistency: Float? = null,
    val strideLength: Float? = null,
    val stepLengthLeft: Float? = null,
    val stepLengthRight: Float? = null,
    val stepLengthAsymmetry: Float? = null,
    val baseWidth: Float? = null,
    val doubleSupport: Float? = null,
    val singleSupportRight: Float? = null,
    val singleSupportLeft: Float? = null,
    val stanceRight: Float? = null,
    val stanceLeft: Float? = null,
    val stanceAsymmetry: Float? = null) {
    /**
     * True once analysisTime is set, whatever uploadTime or the metrics hold.
     */
    val synced: Boolean
        get() = analysisTime != null

    /**
     * Null steps count as zero, so steps of null or 0 give false, and steps = 12 gives true.
     */
    val analyzed: Boolean
        get() = (steps ?: 0) > 0

    /**
     * Checks only walkScore, not analyzed or synced, so the three flags can disagree.
     */
    val fullyAnalyzed: Boolean
        get() = walkScore != null
}
