/*
 * Holds one aggregated activity record for a period: sample count, optional walk score, duration
 * and optional metric values that default to null when not supplied. A confidence level is
 * computed from the sample count on every read rather than stored.
 */
package co.quaneno.android.core.external.models

import co.quaneno.android.core.external.Annotations

@Annotations.Public
data class AggregatedBackgroundActivity(
    val uuid: String,
    val periodText: String,
    val samplesCount: Int,
    val walkScore: Float?,
    val timestamp: String,
    val seconds: Int,
    val steps: Int? = null,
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
    val stanceAsymmetry: Float? = null
) {
    /**
     * Thresholds are inclusive: 10 or more samples gives HIGH, 5 to 9 gives MEDIUM, and anything
     * below 5, including zero, gives LOW; for example, 7 samples yields MEDIUM.
     */
    val confidence: Confidence
        get() = if (samplesCount >= 10) Confidence.HIGH
        else if (samplesCount >= 5) Confidence.MEDIUM
        else Confidence.LOW
}
