/*
 * One row per walking bout in step_data, keyed by its start timestamp, so two bouts cannot share a
 * start.
 */
package co.quaneno.android.core.monitoring.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "step_data")
data class DatabaseWalkingBout(
    @PrimaryKey val timestamp: Long,
    val duration: Long,
    val steps: Int,
    val synced: Boolean,
)
