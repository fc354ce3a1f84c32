/*
 * Converts the motion-measurement field types that Room cannot store directly into column values
 * and back. Metadata, server errors, string-keyed maps and parameter arrays become Gson JSON text,
 * dates become epoch milliseconds, and string lists become comma-joined text. One Gson instance
 * serves every method, and each read converter must parse the exact JSON shape its write
 * counterpart produces.
 */
package co.quaneno.android.core.common.data.datasources.local.room.converters

import androidx.room.TypeConverter

import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import co.quaneno.android.core.motionLab.ServerError

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Date

class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromMeasurementMetadata(value: OSTMeasurementMetadata?): String? = gson.toJson(value)

    @TypeConverter
    fun toMeasurementMetadata(value: String?): OSTMeasurementMetadata? {
        val type = object : TypeToken<OSTMeasurementMetadata?>() {}.type
        return gson.fromJson(value, type)
    }

    @TypeConverter
    fun fromOneStepError(error: ServerError?): String? {
        return gson.toJson(error)
    }

    @TypeConverter
    fun toOneStepError(errorJson: String?): ServerError? {
        return gson.fromJson(errorJson, ServerError::class.java)
    }

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun toString(stringList: List<String>): String {
        return stringList.joinToString(",")
    }

    @TypeConverter
    fun fromMap(map: Map<String, Any?>): String {
        return gson.toJson(map)
    }

    @TypeConverter
    fun toMap(mapString: String): Map<String, Any?> {
        // With Any? values, Gson's default parsing turns every JSON number into a Double, so an
        // Int 3 written by fromMap reads back as 3.0.
        val type = object : TypeToken<Map<String, Any?>>() {}.type
        return gson.fromJson(mapString, type)
    }

    @TypeConverter
    fun fromFloatMap(map: Map<String, Float>): String {
        return gson.toJson(map)
    }

    @TypeConverter
    fun toFloatMap(mapString: String): Map<String, Float> {
        val type = object : TypeToken<Map<String, Float>>() {}.type
        return gson.fromJson(mapString, type)
    }

    @TypeConverter
    fun toParameterArrays(value: String?): Map<String, List<Float>>? {
        // A null column yields an empty map rather than null, which matches the entity's emptyMap
        // default.
        if (value == null) return emptyMap()
        val mapType = object : TypeToken<Map<String, List<Float>>>() {}.type
        return gson.fromJson(value, mapType)
    }
}
