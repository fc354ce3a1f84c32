/*
 * Room entity keyed by dateLocal, so daily_background_measurement holds at most one parameter map
 * per local date.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_background_measurement")
data class DatabaseDailyBackgroundMeasurement(
    @PrimaryKey
    val dateLocal: String,
    val timestamp: Long,
    val parameters: Map<String, Float> = emptyMap(),
    val lastModified: Long
)
