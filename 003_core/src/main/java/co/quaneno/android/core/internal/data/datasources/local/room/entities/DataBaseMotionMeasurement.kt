/*
 * Room entity for a motion measurement row. It holds the measurement's parameters and metadata
 * alongside its upload, analysis and error fields, and getStatus derives the lifecycle state from
 * those fields.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import co.quaneno.android.core.motionLab.OSTMeasurementError
import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import co.quaneno.android.core.motionLab.OSTMotionMeasurement

@Entity(tableName = "motion_measurement")
data class DataBaseMotionMeasurement(
    @PrimaryKey val id: String,
    val timestamp: Long,
    val type: String,
    val customMetadata: Map<String, Any?> = emptyMap(),
    val metadata: OSTMeasurementMetadata = OSTMeasurementMetadata(),
    val params: Map<String, Float> = emptyMap(),
    val parameterArrays: Map<String, List<Float>> = emptyMap(),

    // Status tracking
    val uploadTime: Long? = null,
    val analysisTime: Long? = null,
    val error: OSTMeasurementError? = null,
    val resultState: Int? = null
) {
    // Computed status (derived from database state)
    fun getStatus(): OSTMotionMeasurement.MotionMeasurementStatus {
        // The order of these checks matters. A row with a resultState counts as ANALYZED even when
        // uploadTime is null, so uploadTime = null and resultState = 2 give ANALYZED. Only when
        // resultState is absent does uploadTime decide between SYNCED and NOT_SYNCED.
        return when {
            resultState != null -> OSTMotionMeasurement.MotionMeasurementStatus.ANALYZED
            uploadTime != null -> OSTMotionMeasurement.MotionMeasurementStatus.SYNCED
            else -> OSTMotionMeasurement.MotionMeasurementStatus.NOT_SYNCED
        }
    }
}
