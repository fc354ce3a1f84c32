package co.quaneno.android.core.monitoring.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One background recording; the Date fields are stored through the database's Converters.
 */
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
