package co.quaneno.android.core.external.utils

import android.util.Log
import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * JSON serialization helpers for measurement data classes using kotlinx.serialization.
 * Serialization errors are logged and rethrown; deserialization errors are logged and yield null.
 */
object OSTJsonSerialization {
    
    private const val TAG = "OSTJsonSerialization"
    
    /**
     * One shared configuration, so both record types are written and read with the same rules.
     */
    private val json = Json {
        // Extra keys in the input are skipped instead of failing the decode, so JSON with added
        // fields still parses.
        ignoreUnknownKeys = true
        isLenient = true
        // Properties still at their default values are written too, so the output always holds
        // every field.
        encodeDefaults = true
        prettyPrint = false
    }
    
    /**
     * Convert OSTMotionMeasurement to JSON string.
     * 
     * @param measurement The measurement to serialize
     * @return JSON string representation
     * @throws SerializationException if serialization fails
     */
    fun serializeMotionMeasurement(measurement: OSTMotionMeasurement): String {
        return try {
            json.encodeToString<OSTMotionMeasurement>(measurement)
        } catch (e: SerializationException) {
            Log.e(TAG, "Failed to serialize OSTMotionMeasurement", e)
            // The same exception is rethrown after logging, so callers still have to handle
            // serialization failures.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error serializing OSTMotionMeasurement", e)
            throw e
        }
    }
    
    /**
     * Convert JSON string to OSTMotionMeasurement.
     * 
     * @param jsonString The JSON string to deserialize
     * @return OSTMotionMeasurement object or null if parsing fails
     */
    fun deserializeMotionMeasurement(jsonString: String): OSTMotionMeasurement? {
        // Malformed, empty or mismatched input gives null instead of throwing, so callers must
        // check for null.
        return try {
            json.decodeFromString<OSTMotionMeasurement>(jsonString)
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
    
    /**
     * Convert OSTBackgroundRecord to JSON string.
     * 
     * @param record The record to serialize
     * @return JSON string representation
     * @throws SerializationException if serialization fails
     */
    fun serializeBackgroundRecord(record: OSTBackgroundRecord): String {
        return try {
            json.encodeToString<OSTBackgroundRecord>(record)
        } catch (e: SerializationException) {
            Log.e(TAG, "Failed to serialize OSTBackgroundRecord", e)
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error serializing OSTBackgroundRecord", e)
            throw e
        }
    }
    
    /**
     * Convert JSON string to OSTBackgroundRecord.
     * 
     * @param jsonString The JSON string to deserialize
     * @return OSTBackgroundRecord object or null if parsing fails
     */
    fun deserializeBackgroundRecord(jsonString: String): OSTBackgroundRecord? {
        return try {
            json.decodeFromString<OSTBackgroundRecord>(jsonString)
        } catch (e: SerializationException) {
            Log.e(TAG, "Failed to deserialize OSTBackgroundRecord: ${e.message}", e)
            null
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid JSON format for OSTBackgroundRecord: ${e.message}", e)
            null
        } catch (e: Exception) {
            Log.e(TAG, "Unexpected error deserializing OSTBackgroundRecord: ${e.message}", e)
            null
        }
    }
}
