/*
 * Stores daily background measurement rows, replacing existing rows on key conflict, and reads
 * them back with the newest timestamp first or removes them all.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseDailyBackgroundMeasurement

/**
 * DAO for daily background measurements
 */
@Dao
interface DailyBackgroundMeasurementDao {

    /**
     * A measurement for a dateLocal that is already stored overwrites the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(measurements: List<DatabaseDailyBackgroundMeasurement>)

    @Query("SELECT * FROM daily_background_measurement ORDER BY timestamp DESC")
    fun getAll(): List<DatabaseDailyBackgroundMeasurement>

    @Query("DELETE FROM daily_background_measurement")
    suspend fun clearAll()
}
