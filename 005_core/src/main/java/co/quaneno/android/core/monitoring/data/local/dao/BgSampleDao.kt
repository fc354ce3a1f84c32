/*
 * Room DAO for the bg_sample table: samples are read newest first or by uuid, inserted with
 * replacement when the key clashes, and removed one by one or all together.
 */
package co.quaneno.android.core.monitoring.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseBgSample

@Dao
interface BgSampleDao {
    @Query("SELECT * FROM bg_sample ORDER BY timestamp DESC")
    fun getSamples(): List<DatabaseBgSample>

    @Query("SELECT * FROM bg_sample WHERE uuid = :uuid")
    fun getSample(uuid: String): DatabaseBgSample

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSample(sample: DatabaseBgSample)

    @Query("DELETE FROM bg_sample WHERE uuid = :uuid")
    fun deleteSample(uuid: String): Int

    @Query("DELETE FROM bg_sample")
    suspend fun clearAll()
}
