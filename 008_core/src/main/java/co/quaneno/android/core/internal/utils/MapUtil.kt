/*
 * Converts loosely typed values into kotlinx.serialization JSON elements. Nulls, strings, the
 * listed numeric types and booleans become primitives. Iterables and arrays are converted element
 * by element, and anything else falls back to its toString text.
 */
package co.quaneno.android.core.internal.utils

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

fun Any?.toJsonElement(): JsonElement = when (this) {
    null -> JsonNull
    is String -> JsonPrimitive(this)
    is Int -> JsonPrimitive(this)
    is Long -> JsonPrimitive(this)
    is Float -> JsonPrimitive(this)
    is Double -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Iterable<*> -> JsonArray(this.map { it.toJsonElement() })
    is Array<*> -> JsonArray(this.map { it.toJsonElement() })
    else -> JsonPrimitive(this.toString())
}

/**
 * Keys are kept as they are. A nested Map is not Iterable, so it becomes a single string, and so
 * do Short and Byte values.
 */
fun Map<String, Any?>.serialize(): Map<String, JsonElement> {
    return mapValues { (_, v) -> v.toJsonElement() }
}
