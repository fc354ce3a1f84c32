package co.quaneno.android.core.external.models.sdkOut

/**
 * Public enumeration describing a measurement system
 */
enum class OSTMeasurementSystem {
    /**
     * Metric system of measurement
     */
    METRIC,

    /**
     * Imperial system of measurement
     */
    IMPERIAL,

    /**
     * Value used when neither [OSTMeasurementSystem.METRIC]
     * nor [OSTMeasurementSystem.IMPERIAL] has been explicitly chosen
     */
    DEFAULT
}
