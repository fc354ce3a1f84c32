/*
 * Defines the Room row for one motion measurement, keyed by a string id. Its map, metadata and
 * error fields are stored as JSON through the converters, and its status is computed from the
 * upload and analysis columns rather than stored.
 */
package co.quaneno.android.core.common.data.datasources.local.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.ServerError

@Entity(tableName = "motion_measurement")
data class DataBaseMotionMeasurement(
    @PrimaryKey val id: String,
    val timestamp: Long,
    val type: String,
    val patientId: String? = null,
    val customMetadata: Map<String, Any?> = emptyMap(),
    val metadata: OSTMeasurementMetadata = OSTMeasurementMetadata(),
    val params: Map<String, Float> = emptyMap(),  // Calculated parameters
    val parameterArrays: Map<String, List<Float>> = emptyMap(),
    val uploadTime: Long? = null,  // When successfully uploaded to server
    val analysisTime: Long? = null,
    val error: ServerError? = null,
    val resultState: Int? = null,
    val summaryUrl: String? = null, // Remote summary file URL
) {
    val status: OSTMotionMeasurement.MotionMeasurementStatus
        get() = when {
            // resultState is checked first, so an analyzed row stays ANALYZED whatever its
            // uploadTime. For example, uploadTime set with resultState null gives SYNCED, and
            // resultState 0 still gives ANALYZED.
            resultState != null -> OSTMotionMeasurement.MotionMeasurementStatus.ANALYZED
            uploadTime != null -> OSTMotionMeasurement.MotionMeasurementStatus.SYNCED
            else -> OSTMotionMeasurement.MotionMeasurementStatus.NOT_SYNCED
        }
}
