/*
 * Holds one aggregated record: a uuid, period, timestamp and duration as text, step and sample
 * counts, a sync flag, and optional gait measures left null when absent.
 */
package co.quaneno.android.core.internal.aggregation

import co.quaneno.android.core.internal.Annotations

/**
 * Because duration and samplesCount come after the defaulted walkScore and isSynced, a caller that
 * omits those two must pass duration and samplesCount by name. Generated equality and copy cover
 * all 25 fields.
 */
@Annotations.Internal
data class DataAggregator(
    val uuid: String,
    val periodText: String,
    val timestamp: String,
    val steps: Int,
    val walkScore: Int? = null,
    val isSynced: Boolean = false,
    val duration: String,
    val samplesCount: Int,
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
    val stanceAsymmetry: Float? = null,
)
