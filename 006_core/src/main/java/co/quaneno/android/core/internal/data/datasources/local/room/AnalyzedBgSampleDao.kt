/*
 * Room data-access interface for the analyzed_bg_sample table, offering a full time-ordered
 * stream, time-window queries, lookup by uuid, replace-on-conflict insert and deletion.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface AnalyzedBgSampleDao {

    @Query("SELECT * FROM analyzed_bg_sample ORDER BY timestamp")
    fun getSamples(): Flow<List<DatabaseAnalyzedBgSample>>

    /**
     * A null startTime or endTime drops that bound, and both bounds are inclusive; for example
     * startTime=1000, endTime=null, limit=5 yields the five newest rows with timestamp at or after
     * 1000.
     */
    @Query(
        "SELECT * FROM analyzed_bg_sample WHERE (:startTime IS NULL OR timestamp >= :startTime) AND (:endTime IS NULL OR timestamp <= :endTime) ORDER BY timestamp DESC LIMIT :limit"
    )
    fun getFilteredSamplesWithLimitDesc(
        startTime: Long?,
        endTime: Long?,
        limit: Int
    ): Flow<List<DatabaseAnalyzedBgSample>>

    @Query(
        "SELECT * FROM analyzed_bg_sample WHERE (:startTime IS NULL OR timestamp >= :startTime) AND (:endTime IS NULL OR timestamp <= :endTime) ORDER BY timestamp DESC"
    )
    fun getFilteredSamplesNoLimitDesc(
        startTime: Long?,
        endTime: Long?,
    ): Flow<List<DatabaseAnalyzedBgSample>>

    /**
     * Uses the same window as the descending variants but returns the oldest rows first, so the
     * limit keeps the earliest rows.
     */
    @Query(
        "SELECT * FROM analyzed_bg_sample WHERE (:startTime IS NULL OR timestamp >= :startTime) AND (:endTime IS NULL OR timestamp <= :endTime) ORDER BY timestamp ASC LIMIT :limit"
    )
    fun getFilteredSamplesWithLimitAsc(
        startTime: Long?,
        endTime: Long?,
        limit: Int
    ): Flow<List<DatabaseAnalyzedBgSample>>

    @Query(
        "SELECT * FROM analyzed_bg_sample WHERE (:startTime IS NULL OR timestamp >= :startTime) AND (:endTime IS NULL OR timestamp <= :endTime) ORDER BY timestamp ASC"
    )
    fun getFilteredSamplesNoLimitAsc(
        startTime: Long?,
        endTime: Long?,
    ): Flow<List<DatabaseAnalyzedBgSample>>

    @Query("SELECT * FROM analyzed_bg_sample WHERE uuid = :uuid")
    fun getSample(uuid: String): DatabaseAnalyzedBgSample

    /**
     * On a key conflict the existing row is replaced rather than the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSample(sample: DatabaseAnalyzedBgSample)

    @Query("DELETE FROM analyzed_bg_sample WHERE uuid = :uuid")
    fun deleteSample(uuid: String)

    /**
     * Only clearAll is suspend; the other non-Flow methods run synchronously on the calling
     * thread.
     */
    @Query("DELETE FROM analyzed_bg_sample")
    suspend fun clearAll()
}
