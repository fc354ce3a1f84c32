package co.quaneno.android.uikit.utils

import android.util.Log

import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.motionLab.OSTMotionMeasurement

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * JSON Serialization helper for OneStep data classes
 *
 * Provides serialization and deserialization using kotlinx.serialization
 * and logs any failure.
 */
object JsonSerialization {

    private const val TAG = "JsonSerialization"

    // JSON configuration shared by all methods
    private val json = Json {
        ignoreUnknownKeys = true     // Ignore keys not in our data classes
        isLenient = true             // Allow some JSON formatting flexibility
        encodeDefaults = true        // Include default values in output
        prettyPrint = false          // Compact output
    }

    //region OSTMotionMeasurement Serialization

    /**
     * Serializes an OSTMotionMeasurement to JSON string
     *
     * @param measurement The motion measurement to serialize
     * @return JSON string representation
     * @throws SerializationException if serialization fails
     */
    fun serializeMotionMeasurement(measurement: OSTMotionMeasurement): String {
        // Logs and then rethrows the same exception, so callers still see every failure, not only
        // SerializationException.
        return try {
            json.encodeToString(OSTMotionMeasurement.serializer(), measurement)
        } catch (e: SerializationException) {
            Log.e(TAG, "Failed to serialize OSTMotionMeasurement", e)
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error serializing OSTMotionMeasurement", e)
            throw e
        }
    }

    /**
     * Deserializes a JSON string to OSTMotionMeasurement object
     *
     * @param jsonString The JSON string to deserialize
     * @return OSTMotionMeasurement object or null if deserialization fails
     */
    fun deserializeMotionMeasurement(jsonString: String): OSTMotionMeasurement? {
        // Never throws: malformed, empty or mismatched input all give null, so callers can't tell
        // which failure happened.
        return try {
            json.decodeFromString(OSTMotionMeasurement.serializer(), jsonString)
        } catch (e: SerializationException) {
            Log.e(TAG, "Failed to deserialize OSTMotionMeasurement: ${e.message}", e)
            null
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid JSON format for OSTMotionMeasurement: ${e.message}", e)
            null
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error deserializing OSTMotionMeasurement: ${e.message}", e)
            null
        }
    }
    //endregion

    //region OSTDailyBackgroundMeasurement Serialization

    /**
     * Serializes an OSTDailyBackgroundMeasurement to JSON string
     *
     * @param measurement The daily background measurement to serialize
     * @return JSON string representation
     * @throws SerializationException if serialization fails
     */
    fun serializeDailyBackgroundMeasurement(measurement: OSTDailyBackgroundMeasurement): String {
        // Same contract as serializeMotionMeasurement: logs, then rethrows.
        return try {
            json.encodeToString(OSTDailyBackgroundMeasurement.serializer(), measurement)
        } catch (e: SerializationException) {
            Log.e(TAG, "Failed to serialize OSTDailyBackgroundMeasurement", e)
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error serializing OSTDailyBackgroundMeasurement", e)
            throw e
        }
    }

    /**
     * Deserializes a JSON string to OSTDailyBackgroundMeasurement object
     *
     * @param jsonString The JSON string to deserialize
     * @return OSTDailyBackgroundMeasurement object or null if deserialization fails
     */
    fun deserializeDailyBackgroundMeasurement(jsonString: String): OSTDailyBackgroundMeasurement? {
        return try {
            json.decodeFromString(OSTDailyBackgroundMeasurement.serializer(), jsonString)
        } catch (e: SerializationException) {
            Log.e(TAG, "Failed to deserialize OSTDailyBackgroundMeasurement: ${e.message}", e)
            null
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid JSON format for OSTDailyBackgroundMeasurement: ${e.message}", e)
            null
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error deserializing OSTDailyBackgroundMeasurement: ${e.message}", e)
            null
        }
    }
    //endregion
}
