package co.quaneno.android.core

/**
 * Notification payload keys whose values may be shown in debug logs. All other keys are logged by name only.
 */
private val LOGGABLE_NOTIFICATION_KEYS: Set<String> = setOf(
    "onestep_message_type",
    "onestep_deep_link",
    "onestep_engagement_type",
    "onestep_permission"
)

/**
 * Render this payload as a single-line debug-safe summary: loggable keys with their values, all other keys sorted under `redacted`.
 */
internal fun Map<String, String>.redactedForLog(): String {
    // These two filters split the keys with no overlap, so every key lands in exactly one.
    val loggable = filterKeys { it in LOGGABLE_NOTIFICATION_KEYS }
    val redacted = filterKeys { it !in LOGGABLE_NOTIFICATION_KEYS }
    // For example, {onestep_deep_link=x, redacted=[a, b]}; an empty map gives {}.
    return buildString {
        append('{')
        append(loggable.entries.joinToString { (key, value) -> "$key=$value" })
        if (redacted.isNotEmpty()) {
            if (loggable.isNotEmpty()) append(", ")
            // Sorted for a stable order; values of these keys never appear.
            append("redacted=").append(redacted.keys.sorted())
        }
        append('}')
    }
}
