package co.quaneno.android.core

/**
 * A discrete event captured during a session.
 */
data class OSTEvent(
    /** Event identifier. */
    val name: String,

    /** Arbitrary metadata. */
    val properties: Map<String, Any> = emptyMap(),

    /** Milliseconds since epoch. Defaults to capture time. */
    val timestamp: Long = System.currentTimeMillis()
)
