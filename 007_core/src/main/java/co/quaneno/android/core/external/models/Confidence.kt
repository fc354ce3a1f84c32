package co.quaneno.android.core.external.models

/**
 * Confidence of last sample analysis.
 */
enum class Confidence {
    /**
     * Ordinals follow declaration order, so compareTo ranks HIGH below MEDIUM and LOW.
     */
    HIGH,

    MEDIUM,

    LOW,
}
