package co.quaneno.android.core.internal.data.domain

import co.quaneno.android.core.internal.Annotations

/**
 * Represents a measurement interval
 *
 * @property uuid The uuid of the interval entry
 * @property timestamp The timestamp of the interval entry
 * @property steps The number of steps for the interval
 * @property walkScore The walk score for the interval
 * @property pedometer The pedometer value for the interval
 * @property distance The distance for the interval
 * @property cadence The cadence for the interval
 * @property cadenceVariability The cadence variability for the interval
 * @property velocity The velocity for the interval
 * @property velocityVariability The velocity variability for the interval
 * @property consistency The consistency for the interval
 * @property strideLength The stride length for the interval
 * @property stepLengthLeft The left step length for the interval
 * @property stepLengthRight The right step length for the interval
 * @property stepLengthAsymmetry The step length asymmetry for the interval
 * @property baseWidth The base width for the interval
 * @property doubleSupport The double support for the interval
 * @property singleSupportRight The right single support for the interval
 * @property singleSupportLeft The left single support for the interval
 * @property stanceRight The right stance for the interval
 * @property stanceLeft The left stance for the interval
 * @property stanceAsymmetry The stance asymmetry for the interval
 */
@Annotations.Internal
data class BackgroundInterval(

    val uuid: String,

    val timestamp: String,

    val steps: Int? = null,
    val walkScore: Int? = null,
    val pedometer: Int? = null,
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

)
