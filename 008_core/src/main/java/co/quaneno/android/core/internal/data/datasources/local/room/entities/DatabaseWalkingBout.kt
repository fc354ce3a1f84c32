/*
 * Room entity holding one walking bout per row in step_data, with timestamp as the unique key.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "step_data")
data class DatabaseWalkingBout(
    @PrimaryKey val timestamp: Long,
    val duration: Long,
    val steps: Int,
    val synced: Boolean,
)
