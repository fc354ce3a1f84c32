/*
 * Room entity for the bg_sample table, keyed by a string uuid, recording an activity name and
 * Date, a seconds count defaulting to 0, and optional pedometer, energy, trigger, data path and
 * upload time.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "bg_sample")
data class DatabaseBgSample(
    @PrimaryKey
    val uuid: String,
    val activityName: String,
    val timestamp: Date,
    val seconds: Int = 0,
    val pedometer: Int? = null,
    val energy: Float? = null,
    val trigger: Int? = null,
    val dataPath: String? = null,
    val uploadTime: Date? = null
)
