package co.quaneno.android.core

// region Configuration

/**
 * Configuration options for OneStep initialization.
 */
data class OSTConfiguration(
    /**
     * Additional configuration map.
     */
    val additionalConfig: Map<String, Any> = emptyMap()
)

// endregion
