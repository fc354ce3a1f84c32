package co.quaneno.android.core.insights

import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.motionLab.OSTMotionMeasurement

/**
 * Reads measurements against the norms and parameter metadata of the patient: the main
 * parameter, how a value scores, and how a parameter is shown.
 */
interface OSTMotionDataService {
    /** The main parameter of the measurement's activity, or null when it has none. */
    fun mainParam(motionMeasurement: OSTMotionMeasurement): Map.Entry<OSTParamName, Float>?

    /** The colour of [value] on the norm of the measurement's main parameter, or null without one. */
    fun discreteScore(motionMeasurement: OSTMotionMeasurement, value: Float): OSTDiscreteColor?

    fun discreteScore(param: OSTParamName, value: Float): OSTDiscreteColor?

    fun getNormByName(name: OSTParamName?): OSTNorm?

    /** Whether [value] is within the norm of [param], or null when that cannot be told. */
    fun isWithinNorms(param: OSTParamName, value: Float): Boolean?

    fun getParameterMetadata(paramName: OSTParamName): OSTParameterMetadata

    fun getAllParametersMetadata(): Map<OSTParamName, OSTParameterMetadata>
}
