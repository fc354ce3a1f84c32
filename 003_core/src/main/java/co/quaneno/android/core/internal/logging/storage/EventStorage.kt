package co.quaneno.android.core.internal.logging.storage

import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent
import kotlinx.coroutines.flow.Flow

/**
 * Generic event storage interface for writing, reading, and managing events.
 */
interface EventStorage {

    /**
     * Write an event to storage.
     *
     * @param payload Event to store
     */
    suspend fun write(payload: DatabaseIncomingEvent)

    /**
     * Reactive stream of events filtered by criteria.
     *
     * @param filter Filter criteria for which events to emit
     * @return Flow of events matching the filter
     */
    fun stream(filter: EventFilter): Flow<List<DatabaseIncomingEvent>>

    /**
     * Force flush of stored events.
     *
     * @param includeBelowInfo If true, include events below Info level
     */
    suspend fun forceFlush(includeBelowInfo: Boolean): Int
}
