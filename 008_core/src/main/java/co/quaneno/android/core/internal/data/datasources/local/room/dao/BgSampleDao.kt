/*
 * Room DAO for bg_sample rows addressed by uuid, with newest-first reads either as a single list
 * or as a stream.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseBgSample
import kotlinx.coroutines.flow.Flow

@Dao
interface BgSampleDao {
    /**
     * The Flow emits a fresh newest-first list each time bg_sample changes.
     */
    @Query("SELECT * FROM bg_sample ORDER BY timestamp DESC")
    fun getSamplesFlow() : Flow<List<DatabaseBgSample>>

    @Query("SELECT * FROM bg_sample ORDER BY timestamp DESC")
    fun getSamples() : List<DatabaseBgSample>
    @Query("SELECT * FROM bg_sample WHERE uuid = :uuid")
    fun getSample(uuid: String) : DatabaseBgSample
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSample(sample: DatabaseBgSample)
    /**
     * Returns how many rows were deleted, or 0 when no row has this uuid.
     */
    @Query("DELETE FROM bg_sample WHERE uuid = :uuid")
    fun deleteSample(uuid: String) : Int
    @Query("DELETE FROM bg_sample")
    suspend fun clearAll()
}
