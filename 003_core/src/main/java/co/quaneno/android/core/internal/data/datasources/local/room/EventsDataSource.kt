package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent
import kotlinx.coroutines.flow.Flow

/**
 * Local data source for analytics events (incoming customer events).
 * 
 * Provides persistent storage for events that are:
 * - Buffered locally
 * - Marked as exported after upload
 */
interface EventsDataSource {
    
    /**
     * Insert a new event into the database.
     * 
     * @param event The event to store
     */
    suspend fun insertEvent(event: DatabaseIncomingEvent)
    
    /**
     * Insert multiple events.
     * 
     * @param events The events to store
     */
    suspend fun insertEvents(events: List<DatabaseIncomingEvent>)
    
    /**
     * Get all events from the database.
     * 
     * @return List of all stored events
     */
    suspend fun getAllEvents(): List<DatabaseIncomingEvent>
    
    /**
     * Get all events as a Flow (reactive).
     * 
     * @return Flow of events that updates when data changes
     */
    fun getEventsFlow(): Flow<List<DatabaseIncomingEvent>>
    
    /**
     * Get a single event by ID.
     * 
     * @param eventId The event ID
     * @return The event
     */
    suspend fun getEvent(eventId: String): DatabaseIncomingEvent?
    
    /**
     * Get events by time range.
     * 
     * @param startTime Start time
     * @param endTime End time
     * @return List of events in the specified range
     */
    suspend fun getEventsInRange(startTime: String, endTime: String): List<DatabaseIncomingEvent>
    
    /**
     * Get unexported events (ready to be sent to backend).
     * 
     * @return List of unexported events
     */
    suspend fun getUnexportedEvents(): List<DatabaseIncomingEvent>
    
    /**
     * Get unexported events with a limit.
     * 
     * @param limit Maximum number of events to retrieve
     * @return List of up to 'limit' unexported events
     */
    suspend fun getUnexportedEventsWithLimit(limit: Int): List<DatabaseIncomingEvent>
    
    /**
     * Mark events as exported after upload to backend.
     * 
     * @param eventIds List of event IDs to mark as exported
     */
    suspend fun markEventsAsExported(eventIds: List<String>)
    
    /**
     * Delete an event by ID.
     * 
     * @param eventId The event ID to delete
     */
    suspend fun deleteEvent(eventId: String)
    
    /**
     * Delete exported events that are older than the given timestamp.
     * 
     * @param timestamp Exported events before this time will be deleted
     */
    suspend fun deleteExportedEventsBefore(timestamp: String)
    
    /**
     * Delete all events from the database.
     */
    suspend fun clearAll()
    
    /**
     * Get count of events in the database.
     * 
     * @return Number of events stored
     */
    suspend fun getEventCount(): Int
    
    /**
     * Get count of unexported events.
     * 
     * @return Number of events pending upload
     */
    suspend fun getUnexportedEventCount(): Int
}
