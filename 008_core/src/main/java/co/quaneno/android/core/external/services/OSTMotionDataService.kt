package co.quaneno.android.core.external.services

import co.quaneno.android.core.external.models.OSTInsights
import co.quaneno.android.core.external.models.OSTNorm
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.OSTParameterMetadata
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.internal.motion.DiscreteColor

/**
 * OSTMotionDataService is our interface for managing and processing motion capture data.
 *
 * This includes:
 * - Extracting main parameters
 * - Classifying values against norms
 * - Getting parameter metadata
 * - Getting insights
 */
interface OSTMotionDataService {


    /**
     * Returns the main parameter from parameters map based on activity type.
     *
     * @param motionMeasurement The motion measurement to extract parameter from
     * @return Map entry containing the main parameter name and value, or null if not available
     */
    fun mainParam(motionMeasurement: OSTMotionMeasurement): Map.Entry<OSTParamName, Float>?

    /**
     * Classifies a motion measurement or parameter value into a discrete color score.
     * @param motionMeasurement The motion measurement to classify
     * @param value The value used for the classification
     * @return DiscreteColor indicating performance level, or null if classification not possible
     */
    fun discreteScore(motionMeasurement: OSTMotionMeasurement, value: Float): DiscreteColor?

    fun discreteScore(param: OSTParamName, value: Float): DiscreteColor?


    /**
     * Get normative data for a specific parameter name.
     * @param name The parameter name to get norms for
     * @return OSTNorm containing normative values and metadata, or null if no norms exist
     */
    fun getNormByName(name: OSTParamName?): OSTNorm?

    /** Check if a parameter value falls within normal range. */
    fun isWithinNorms(param: OSTParamName, value: Float): Boolean?

    /** Get parameter metadata */
    fun getParameterMetadata(paramName: OSTParamName): OSTParameterMetadata

    /** Get all available parameter metadata. */
    fun getAllParametersMetadata(): Map<OSTParamName, OSTParameterMetadata>

    /**
     * Compute processed insights from a local motion measurement.
     * @param uuid The unique identifier of the measurement
     * @return OSTInsights containing processed data ready for display
     */
    suspend fun getInsights(uuid: String): OSTResult<OSTInsights>

}
