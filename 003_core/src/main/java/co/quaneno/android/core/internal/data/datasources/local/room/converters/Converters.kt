/*
 * Room type converters that turn column values into objects and back. Metadata, errors and maps go
 * through one shared Gson instance. JsonElement goes through kotlinx serialization, dates become
 * epoch milliseconds, and log levels are stored by enum name. Each pair must stay symmetric so
 * that stored rows read back unchanged.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.converters

import androidx.room.TypeConverter

import co.quaneno.android.core.external.models.measurement.OSTBackgroundMetadata
import co.quaneno.android.core.motionLab.OSTMeasurementError
import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import co.quaneno.android.core.internal.data.models.LogLevel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

internal class Converters {
    
    private val gson = Gson()
    
    @TypeConverter
    fun fromMeasurementMetadata(value: OSTMeasurementMetadata?): String? {
        // Gson writes a null value as the text "null", not as SQL NULL; reading it back yields
        // null again.
        return gson.toJson(value)
    }
    
    @TypeConverter
    fun toMeasurementMetadata(value: String?): OSTMeasurementMetadata? {
        // The TypeToken carries the full type to Gson, and a null column string makes fromJson
        // return null.
        val type = object : TypeToken<OSTMeasurementMetadata>() {}.type
        return gson.fromJson(value, type)
    }

    @TypeConverter
    fun fromBgMeasurementMetadata(value: OSTBackgroundMetadata?): String? {
        return gson.toJson(value)
    }

    @TypeConverter
    fun toBgMeasurementMetadata(value: String?): OSTBackgroundMetadata? {
        val type = object : TypeToken<OSTBackgroundMetadata>() {}.type
        return gson.fromJson(value, type)
    }

    @TypeConverter
    fun fromOneStepError(error: OSTMeasurementError?): String? {
        return gson.toJson(error)
    }

    @TypeConverter
    fun toOneStepError(errorJson: String?): OSTMeasurementError? {
        return gson.fromJson(errorJson, OSTMeasurementError::class.java)
    }

    // Convert Long (timestamp) to Date
    @TypeConverter
    fun fromTimestamp(value: Long?): java.util.Date? {
        // The Long is read as milliseconds since the epoch, matching Date.time in dateToTimestamp.
        return value?.let { java.util.Date(it) }
    }

    // Convert Date to Long (timestamp)
    @TypeConverter
    fun dateToTimestamp(date: java.util.Date?): Long? {
        return date?.time
    }

    // Convert List<String> to a comma-separated String
    @TypeConverter
    fun toString(stringList: List<String>): String {
        // Joins with no escaping, so ["a","b"] becomes "a,b" and an empty list becomes "".
        return stringList.joinToString(",")
    }

    // Convert Map<String, Any> to a String (JSON)
    @TypeConverter
    fun fromMap(map: Map<String, Any>): String {
        return gson.toJson(map)
    }

    // Convert String (JSON) to Map<String, Any>
    @TypeConverter
    fun toMap(mapString: String): Map<String, Any> {
        // With Any as the value type, Gson reads JSON numbers as Double, so a stored 1 comes back
        // as 1.0.
        val type = object : TypeToken<Map<String, Any>>() {}.type
        return gson.fromJson(mapString, type)
    }

    // Convert Map<String, Float> to a String (JSON)
    @TypeConverter
    fun fromFloatMap(map: Map<String, Float>): String {
        return gson.toJson(map)
    }

    // Convert String (JSON) to Map<String, Float>
    @TypeConverter
    fun toFloatMap(mapString: String): Map<String, Float> {
        val type = object : TypeToken<Map<String, Float>>() {}.type
        return gson.fromJson(mapString, type)
    }

    @TypeConverter
    fun toParameterArrays(value: String?): Map<String, List<Float>>? {
        // A null column gives an empty map rather than null.
        if (value == null) return emptyMap()
        
        val mapType = object : TypeToken<Map<String, List<Float>>>() {}.type
        return gson.fromJson(value, mapType)
    }

    @TypeConverter
    fun fromJsonElement(value: JsonElement?): String? {
        return value?.toString()
    }

    @TypeConverter
    fun toJsonElement(value: String?): JsonElement? {
        // Malformed text makes decodeFromString throw instead of returning null.
        return value?.let { Json.decodeFromString<JsonElement?>(it) }
    }

    @TypeConverter
    fun fromLogLevel(value: LogLevel?): String? {
        return value?.name
    }

    @TypeConverter
    fun toLogLevel(value: String?): LogLevel? {
        // valueOf throws for a name not in LogLevel, so renaming a constant makes rows that store
        // the old name unreadable.
        return value?.let { LogLevel.valueOf(it) }
    }
}
