/*
 * Reads and writes rows of the analytics_events table through Room, with the exported flag driving
 * a batch cycle: unexported rows are read oldest first, optionally capped by a limit, then flagged
 * by their eventIds through markEventsAsExported, and only rows already flagged and older than a
 * cutoff are purged by deleteExportedEventsBefore. Inserts replace any row with a conflicting key,
 * so re-inserting an event overwrites it instead of failing. getAllEventsFlow emits the list again
 * whenever Room sees the table change, while the suspend queries return one snapshot each.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent
import kotlinx.coroutines.flow.Flow

/**
 * DAO für Analytics-Events
 */
@Dao
interface AnalyticsEventDao {

    // MARK: - Insert Operations

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: DatabaseIncomingEvent): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvents(events: List<DatabaseIncomingEvent>)

    // MARK: - Query Operations

    @Query("SELECT * FROM analytics_events ORDER BY timestamp DESC")
    fun getAllEventsFlow(): Flow<List<DatabaseIncomingEvent>>

    @Query("SELECT * FROM analytics_events ORDER BY timestamp DESC")
    suspend fun getAllEvents(): List<DatabaseIncomingEvent>

    @Query("SELECT * FROM analytics_events WHERE eventId = :eventId")
    suspend fun getEvent(eventId: String): DatabaseIncomingEvent?

    @Query("SELECT * FROM analytics_events WHERE timestamp BETWEEN :startTime AND :endTime ORDER BY timestamp ASC")
    suspend fun getEventsInRange(startTime: String, endTime: String): List<DatabaseIncomingEvent>

    @Query("SELECT * FROM analytics_events WHERE exported = 0 ORDER BY timestamp ASC")
    suspend fun getUnexportedEvents(): List<DatabaseIncomingEvent>

    /**
     * Oldest first, so a limited batch always takes the earliest pending events.
     */
    @Query("SELECT * FROM analytics_events WHERE exported = 0 ORDER BY timestamp ASC LIMIT :limit")
    suspend fun getUnexportedEventsWithLimit(limit: Int): List<DatabaseIncomingEvent>

    // MARK: - Update Operations

    @Query("UPDATE analytics_events SET exported = 1 WHERE eventId IN (:eventIds)")
    suspend fun markEventsAsExported(eventIds: List<String>): Int

    // MARK: - Delete Operations

    @Query("DELETE FROM analytics_events WHERE eventId = :eventId")
    suspend fun deleteEvent(eventId: String): Int

    /**
     * Rows still marked exported = 0 survive here regardless of age, so an event is only purged
     * after an export has flagged it.
     */
    @Query("DELETE FROM analytics_events WHERE exported = 1 AND timestamp < :timestamp")
    suspend fun deleteExportedEventsBefore(timestamp: String): Int

    @Query("DELETE FROM analytics_events")
    suspend fun clearAll()

    // MARK: - Utility Queries

    @Query("SELECT COUNT(*) FROM analytics_events")
    suspend fun getEventCount(): Int

    @Query("SELECT COUNT(*) FROM analytics_events WHERE exported = 0")
    suspend fun getUnexportedEventCount(): Int
}
