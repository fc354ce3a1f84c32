/*
 * Room DAO for the daily_background_measurement table: it stores batches of measurements, reads
 * them back newest first and reports the highest lastModified value held.
 */
package co.quaneno.android.core.monitoring.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseDailyBackgroundMeasurement

@Dao
interface DailyBackgroundMeasurementDao {
    /**
     * Any row that clashes on its key is overwritten by the incoming one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(measurements: List<DatabaseDailyBackgroundMeasurement>)

    @Query("SELECT * FROM daily_background_measurement ORDER BY timestamp DESC")
    fun getAll(): List<DatabaseDailyBackgroundMeasurement>

    /**
     * SQL MAX yields NULL on an empty table, hence the nullable Long.
     */
    @Query("SELECT MAX(lastModified) FROM daily_background_measurement")
    suspend fun getMaxLastModified(): Long?

    @Query("DELETE FROM daily_background_measurement")
    suspend fun clearAll()
}
