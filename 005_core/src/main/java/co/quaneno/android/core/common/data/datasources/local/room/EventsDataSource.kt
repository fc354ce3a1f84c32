/*
 * Defines the storage contract for incoming events: inserts, lookups, time-range and unexported
 * queries, export marking and deletion. Every member suspends except getEventsFlow, which returns
 * a Flow for observing the event list.
 */
package co.quaneno.android.core.common.data.datasources.local.room

import co.quaneno.android.core.common.data.datasources.local.room.entities.DatabaseIncomingEvent
import kotlinx.coroutines.flow.Flow

interface EventsDataSource {
    suspend fun insertEvent(event: DatabaseIncomingEvent)
    suspend fun insertEvents(events: List<DatabaseIncomingEvent>)
    suspend fun getAllEvents(): List<DatabaseIncomingEvent>
    fun getEventsFlow(): Flow<List<DatabaseIncomingEvent>>
    /**
     * Returns null when no stored event has the given id.
     */
    suspend fun getEvent(eventId: String): DatabaseIncomingEvent?
    suspend fun getEventsInRange(
        startTime: String,
        endTime: String
    ): List<DatabaseIncomingEvent>
    suspend fun getUnexportedEvents(): List<DatabaseIncomingEvent>
    /**
     * Same as getUnexportedEvents, but returns at most limit rows.
     */
    suspend fun getUnexportedEventsWithLimit(limit: Int): List<DatabaseIncomingEvent>
    suspend fun markEventsAsExported(eventIds: List<String>)
    suspend fun deleteEvent(eventId: String)
    suspend fun deleteExportedEventsBefore(timestamp: String)
    suspend fun clearAll()
    suspend fun getEventCount(): Int
    suspend fun getUnexportedEventCount(): Int
}
