/*
 * Room data-access interface for the bg_sample table, where a null uploadTime marks a sample as
 * not yet uploaded and updateUpload removes it from the pending list.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import java.util.Date

import kotlinx.coroutines.flow.Flow

@Dao
interface BgSampleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSample(sample: DatabaseBgSample)

    /**
     * Returns rows newest first, unlike the pending query below, which returns them oldest first.
     */
    @Query("SELECT * FROM bg_sample ORDER BY timestamp DESC")
    fun getSamples(): Flow<List<DatabaseBgSample>>

    @Query("SELECT * FROM bg_sample WHERE uuid = :uuid")
    fun getSample(uuid: String): DatabaseBgSample

    @Query("SELECT * FROM bg_sample WHERE uploadTime IS NULL ORDER BY timestamp")
    fun getPendingUploadSamples(): List<DatabaseBgSample>

    /**
     * Returns the number of rows changed, so 0 means no sample has that uuid.
     */
    @Query("UPDATE bg_sample SET uploadTime = :uploadTime WHERE uuid = :uuid")
    fun updateUpload(uuid: String, uploadTime: Date): Int

    @Query("DELETE FROM bg_sample WHERE uuid = :uuid")
    fun deleteSample(uuid: String)

    @Query("DELETE FROM bg_sample")
    suspend fun clearAll()
}
