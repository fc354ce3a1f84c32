/*
 * Room DAO over the analyzed_bg_sample table. It reads the whole table or a timestamp window, and
 * it fetches, replaces and deletes single rows by timestamp. The four window queries share one
 * filter and differ only in sort direction and whether a row cap applies. A null bound leaves that
 * side of the window open.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseAnalyzedBgSample

@Dao
interface AnalyzedBgSampleDao {
    @Query("SELECT * FROM analyzed_bg_sample ORDER BY timestamp")
    fun getSamples() : List<DatabaseAnalyzedBgSample>
    /**
     * Both bounds are inclusive. With startTime null, endTime 1000 and limit 10, this returns the
     * 10 oldest rows stamped at or before 1000. A limit of 0 returns nothing.
     */
    @Query("""
    SELECT * FROM analyzed_bg_sample 
    WHERE (:startTime IS NULL OR timestamp >= :startTime)
    AND (:endTime IS NULL OR timestamp <= :endTime)
    ORDER BY timestamp ASC
    LIMIT :limit
""")
    fun getFilteredSamplesWithLimitAsc(
        startTime: Long?,
        endTime: Long?,
        limit: Int
    ): List<DatabaseAnalyzedBgSample>

    /**
     * Descending order makes the cap keep the newest rows, so limit 1 yields the latest sample in
     * the window.
     */
    @Query("""
    SELECT * FROM analyzed_bg_sample 
    WHERE (:startTime IS NULL OR timestamp >= :startTime)
    AND (:endTime IS NULL OR timestamp <= :endTime)
    ORDER BY timestamp DESC
    LIMIT :limit
""")
    fun getFilteredSamplesWithLimitDesc(
        startTime: Long?,
        endTime: Long?,
        limit: Int
    ): List<DatabaseAnalyzedBgSample>

    @Query("""
        SELECT * FROM analyzed_bg_sample 
        WHERE (:startTime IS NULL OR timestamp >= :startTime)
        AND (:endTime IS NULL OR timestamp <= :endTime)
        ORDER BY timestamp ASC
    """)
    fun getFilteredSamplesNoLimitAsc(
        startTime: Long?,
        endTime: Long?
    ): List<DatabaseAnalyzedBgSample>

    @Query("""
        SELECT * FROM analyzed_bg_sample 
        WHERE (:startTime IS NULL OR timestamp >= :startTime)
        AND (:endTime IS NULL OR timestamp <= :endTime)
        ORDER BY timestamp DESC
    """)
    fun getFilteredSamplesNoLimitDesc(
        startTime: Long?,
        endTime: Long?
    ): List<DatabaseAnalyzedBgSample>
    @Query("SELECT * FROM analyzed_bg_sample WHERE timestamp = :timestamp")
    fun getSample(timestamp: String) : DatabaseAnalyzedBgSample
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSample(sample: DatabaseAnalyzedBgSample)
    @Query("DELETE FROM analyzed_bg_sample WHERE timestamp = :timestamp")
    fun deleteSample(timestamp: String)
    /**
     * Only this member suspends. The others block, and Room rejects blocking calls on the main
     * thread unless the database allows them.
     */
    @Query("DELETE FROM analyzed_bg_sample")
    suspend fun clearAll()
}
