/*
 * Serializes stored events as newline-delimited JSON, one compact object per event, lifting
 * object-valued props to the top level in place of the props column.
 */
package co.quaneno.kmp.ingest

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

internal object IngestWireFormat {
    private val json: Json = Json {
        prettyPrint = false
        encodeDefaults = true
        explicitNulls = false
    }

    fun encodeLine(event: IngestEventEntity): String {
        val columns = json.encodeToJsonElement(IngestEventEntity.serializer(), event) as JsonObject
        val flattenedProps = event.props
        // Null or non-object props keep the plain column encoding.
        if (flattenedProps !is JsonObject) {
            return json.encodeToString(JsonObject.serializer(), columns)
        }

        // Props are flattened into the top level; keys clashing with a column get a "prop_" prefix.
        val merged = buildJsonObject {
            columns.forEach { (key, value) ->
                if (key != "props") put(key, value)
            }
            // For example, a prop named id next to an id column becomes prop_id, and a prop named
            // props becomes prop_props.
            flattenedProps.forEach { (key, value) ->
                put(if (columns.containsKey(key)) "prop_$key" else key, value)
            }
        }
        return json.encodeToString(JsonObject.serializer(), merged)
    }

    fun encodeNdjson(events: List<IngestEventEntity>): String = buildString {
        events.forEach { event ->
            append(encodeLine(event))
            // Every line, the last included, ends with a newline; an empty list yields an empty
            // string.
            append('\n')
        }
    }
}
