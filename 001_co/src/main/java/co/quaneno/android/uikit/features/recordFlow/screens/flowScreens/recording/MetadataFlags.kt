/*
 * Reads loosely typed metadata values as a boolean or a float. Nonzero numbers and the string true
 * in any case count as true, and a missing key or any other type gives false or null.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

internal fun Map<String, Any?>.asBoolFlag(key: String): Boolean {
    return when (val rawValue = this[key]) {
        is Boolean -> rawValue
        is Number -> rawValue.toDouble() != 0.0
        is String -> rawValue.equals("true", ignoreCase = true)
        else -> false
    }
}

internal fun Map<String, Any?>.asFloatFlag(key: String): Float? {
    return when (val rawValue = this[key]) {
        is Number -> rawValue.toFloat()
        is String -> rawValue.toFloatOrNull()
        else -> null
    }
}
