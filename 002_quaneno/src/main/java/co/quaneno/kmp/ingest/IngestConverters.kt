/*
 * Room converters store a JsonElement as its JSON text and parse it back, mapping null to null
 * both ways.
 */
package co.quaneno.kmp.ingest

import androidx.room.TypeConverter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

internal class IngestConverters {
    @TypeConverter
    fun fromJsonElement(value: JsonElement?): String? = value?.toString()

    @TypeConverter
    fun toJsonElement(value: String?): JsonElement? = value?.let { Json.parseToJsonElement(it) }
}
