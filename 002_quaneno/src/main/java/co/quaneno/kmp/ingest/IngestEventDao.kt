/*
 * Room access to analytics_events: insert events, read unexported rows oldest first, then mark
 * them exported or delete them by ID. Also purges rows by age or entirely.
 */
package co.quaneno.kmp.ingest

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface IngestEventDao {
    /**
     * REPLACE overwrites an existing row with the same eventId, including its exported flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvents(events: List<IngestEventEntity>)

    /**
     * When includeDebug is true, the OR passes DEBUG rows as well; when false, rows whose logLevel
     * equals debugLevel are skipped. Timestamps are sorted as text, so this order follows time
     * only if every timestamp uses one sortable format.
     */
    @Query(
        "SELECT * FROM analytics_events " +
            "WHERE exported = 0 AND (:includeDebug OR logLevel != :debugLevel) " +
            "ORDER BY timestamp ASC LIMIT :limit",
    )
    suspend fun getUnexportedEvents(
        includeDebug: Boolean,
        debugLevel: String,
        limit: Int,
    ): List<IngestEventEntity>

    @Query("UPDATE analytics_events SET exported = 1 WHERE eventId IN (:eventIds)")
    suspend fun markEventsAsExported(eventIds: List<String>): Int

    @Query("DELETE FROM analytics_events WHERE eventId IN (:eventIds)")
    suspend fun deleteByIds(eventIds: List<String>): Int

    @Query("DELETE FROM analytics_events WHERE timestamp < :timestamp")
    suspend fun deleteEventsOlderThan(timestamp: String): Int

    @Query("DELETE FROM analytics_events")
    suspend fun deleteAll(): Int

    @Query("SELECT COUNT(*) FROM analytics_events WHERE exported = 0")
    suspend fun getUnexportedEventCount(): Int
}
