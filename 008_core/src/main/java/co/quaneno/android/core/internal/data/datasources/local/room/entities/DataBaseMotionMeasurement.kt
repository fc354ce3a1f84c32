/*
 * Room entity for one row of the motion_measurement table, keyed by a string id and holding the
 * timestamp, type, metadata and named float parameters and arrays. Its upload, analysis, error and
 * result fields are all nullable. The status is computed on each read from which of those fields
 * are set, not stored.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import co.quaneno.android.core.external.models.measurement.OSTError
import co.quaneno.android.core.external.models.measurement.OSTMeasurementMetadata
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement

@Entity(tableName = "motion_measurement")
internal data class DataBaseMotionMeasurement(
    @PrimaryKey
    val id: String,
    val timestamp: Long,
    val type: String,
    val customMetadata: Map<String, Any> = mapOf(),
    val metadata: OSTMeasurementMetadata = OSTMeasurementMetadata(),
    val params: Map<String, Float> = mapOf(),
    val parameterArrays: Map<String, List<Float>> = mapOf(),
    val uploadTime: Long? = null,
    val analysisTime: Long? = null,
    val error: OSTError? = null,
    val resultState: Int? = null,
) {

    /**
     * resultState is checked before uploadTime, so a row with both set reports ANALYZED. A row
     * with only uploadTime is SYNCED, and one with neither is NOT_SYNCED. analysisTime and error
     * never affect the status.
     */
    val status get() = when {
        resultState != null -> OSTMotionMeasurement.MotionMeasurementStatus.ANALYZED
        uploadTime != null -> OSTMotionMeasurement.MotionMeasurementStatus.SYNCED
        else -> OSTMotionMeasurement.MotionMeasurementStatus.NOT_SYNCED
    }
}
