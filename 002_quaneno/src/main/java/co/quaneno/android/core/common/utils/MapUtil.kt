package co.quaneno.android.core.common.utils

import android.util.Log
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

private const val TAG = "MapUtil"
/**
 * Used when joining collections and arrays, so listOf(1, 2) is sent as "1, 2"; nested elements use
 * their own toString.
 */
private const val LIST_SEPARATOR = ", "

/**
 * Map keys become their toString form, so a null key turns into "null" and keys with equal string
 * forms collide, with the last entry winning.
 */
fun Any?.toJsonElement(): JsonElement =
    when (this) {
        null -> JsonNull
        is String -> JsonPrimitive(this)
        is Int -> JsonPrimitive(this)
        is Long -> JsonPrimitive(this)
        is Float -> JsonPrimitive(this)
        is Double -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is Iterable<*> -> JsonArray(map { it.toJsonElement() })
        is Array<*> -> JsonArray(map { it.toJsonElement() })
        is Map<*, *> -> JsonObject(
            entries.associate { (key, entryValue) ->
                key.toString() to entryValue.toJsonElement()
            },
        )
        // Any other type falls back to its string form.
        else -> JsonPrimitive(toString())
    }

/**
 * Serializes a custom_metadata map to the JSON shape the backend schema
 * accepts (`float | bool | str | dict[str, str]`).
 *
 * Strings, numbers and booleans are passed through; a map is sent as a nested JSON object
 * with its non-null values converted to strings; collections, arrays and other object types
 * fall back to their string form so the value is never silently dropped. Every coercion to a
 * string is logged.
 */
fun Map<String, *>.serialize(): Map<String, JsonElement> =
    entries.associate { (key, value) -> key to value.toCustomMetadataElement(key) }

/**
 * Number covers every numeric type, not just Int, Long, Float and Double; null passes through as
 * JsonNull with no warning.
 */
private fun Any?.toCustomMetadataElement(key: String): JsonElement =
    when (this) {
        null -> JsonNull
        is String -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        is Iterable<*> -> joinToString(LIST_SEPARATOR).toCoercedPrimitive(key, "collection")
        is Array<*> -> joinToString(LIST_SEPARATOR).toCoercedPrimitive(key, "array")
        is Map<*, *> -> toStringValuedObject(key)
        // Unsupported types are sent as their string form.
        else -> toString().toCoercedPrimitive(key, javaClass.simpleName)
    }

/**
 * One warning is logged per map, not per value; null values are dropped and the rest stringified,
 * so mapOf("a" to 1, "b" to null) becomes {"a":"1"}.
 */
private fun Map<*, *>.toStringValuedObject(key: String): JsonObject {
    // Only warn when some value is a genuine non-string (nulls are skipped below).
    if (values.any { it != null && it !is String }) {
        warnCoerced(key, "nested value")
    }
    return JsonObject(
        entries
            .filter { it.value != null }
            .associate { (k, v) -> k.toString() to JsonPrimitive(v.toString()) },
    )
}

private fun String.toCoercedPrimitive(key: String, type: String): JsonPrimitive {
    warnCoerced(key, type)
    return JsonPrimitive(this)
}

private fun warnCoerced(key: String, type: String) {
    Log.w(
        TAG,
        "custom_metadata['$key']: $type is not supported by the backend schema " +
            "(float | bool | str | dict[str,str]); coerced to a string",
    )
}

/**
 * For unquoted primitives the order boolean, long, double matters: "3" decodes to Long and "3.5"
 * to Double, so an Int from toJsonElement comes back as Long.
 */
fun JsonElement.toAnyValue(): Any? =
    when (val element = this) {
        is JsonNull -> null
        is JsonPrimitive ->
            if (element.isString) element.content
            else element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull
                ?: element.content
        is JsonArray -> element.map { it.toAnyValue() }
        is JsonObject -> element.mapValues { it.value.toAnyValue() }
    }

/** Converts a map of JSON elements back to plain values, dropping entries that decode to null. */
fun Map<String, JsonElement>.deserialize(): Map<String, Any> =
    mapNotNull { (k, v) -> v.toAnyValue()?.let { k to it } }.toMap()
