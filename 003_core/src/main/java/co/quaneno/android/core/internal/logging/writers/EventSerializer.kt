package co.quaneno.android.core.internal.logging.writers

import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent

/**
 * Serializes DatabaseIncomingEvent to JSONL format.
 * SRP: Single responsibility = convert event to one-line JSON.
 */
internal object EventSerializer {
    private val json = kotlinx.serialization.json.Json {
        prettyPrint = false  // Compact format for JSONL (one-line JSON)
        encodeDefaults = true  // Include all fields with default values
    }

    /**
     * Serializes a single event to JSONL format, flattening props keys into the root.
     * Returns: One line of JSON (without trailing newline)
     */
    fun serializeEvent(event: DatabaseIncomingEvent): String {
        // The cast assumes the event encodes to a JSON object; anything else throws
        // ClassCastException.
        val baseJson = json.encodeToJsonElement(DatabaseIncomingEvent.serializer(), event) as kotlinx.serialization.json.JsonObject
        val props = event.props
        // A props value that is not a JSON object, such as an array or primitive, is left nested
        // under "props" in the base JSON.
        if (props != null && props is kotlinx.serialization.json.JsonObject) {
            val flattenedJson = kotlinx.serialization.json.buildJsonObject {
                // Copy all root keys except props
                baseJson.forEach { (key, value) ->
                    if (key != "props") {
                        put(key, value)
                    }
                }
                // Merge props keys into root, applying safe renaming if needed
                props.forEach { (propKey, propValue) ->
                    val finalKey = if (baseJson.containsKey(propKey)) "prop_$propKey" else propKey
                    put(finalKey, propValue)
                }
            }
            return json.encodeToString(kotlinx.serialization.json.JsonObject.serializer(), flattenedJson)
        }
        return json.encodeToString(kotlinx.serialization.json.JsonObject.serializer(), baseJson)
    }
}
