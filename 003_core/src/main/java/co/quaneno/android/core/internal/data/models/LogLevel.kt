package co.quaneno.android.core.internal.data.models

import kotlinx.serialization.Serializable

/**
 * Enum for log severity levels.
 */
@Serializable
enum class LogLevel {
    /**
     * Declaration order sets ordinal and compareTo, so keep new levels in order of severity.
     */
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    CRITICAL
}
