/*
 * Severity levels an event can carry, serializable through kotlinx.serialization.
 */
package co.quaneno.kmp.ingest

import kotlinx.serialization.Serializable

@Serializable
public enum class IngestLogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    CRITICAL,
}
