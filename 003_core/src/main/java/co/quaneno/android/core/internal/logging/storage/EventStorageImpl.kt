/*
 * Persists incoming events through EventsDataSource and reads them back as a filtered stream.
 * Writes and flushes run on the IO dispatcher and log each outcome before rethrowing any failure.
 * Streaming reapplies an EventFilter to every list the data source emits, while forceFlush only
 * marks unexported events as exported.
 */
package co.quaneno.android.core.internal.logging.storage

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.room.EventsDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent
import co.quaneno.android.core.internal.data.models.LogLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Implementation of EventStorage that uses the EventsDataSource.
 * Provides a unified interface for event storage operations with filtering capabilities.
 *
 * @property eventsDataSource The data source for event persistence
 * @property logger Logger for storage operations
 */
class EventStorageImpl(
    private val eventsDataSource: EventsDataSource,
    private val logger: OSTLogHandler,
) : EventStorage {
    companion object {
        private const val TAG = "EventStorage"
    }

    override suspend fun write(payload: DatabaseIncomingEvent) {
        withContext(Dispatchers.IO) {
            try {
                eventsDataSource.insertEvent(payload)
                logger.d(TAG, "Event written successfully: ${payload.eventId}")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to write event: ${payload.eventId}", e)
                // Rethrown after logging so the caller's coroutine fails instead of treating the
                // insert as done.
                throw e
            }
        }
    }

    override fun stream(filter: EventFilter): Flow<List<DatabaseIncomingEvent>> {
        // Each emitted list is filtered in memory, so every emission is refiltered in full.
        return eventsDataSource.getEventsFlow().map { events ->
            filterEvents(events, filter)
        }
    }

    override suspend fun forceFlush(includeBelowInfo: Boolean): Int {
        return withContext(Dispatchers.IO) {
            try {
                val unexportedEvents = eventsDataSource.getUnexportedEvents()
                val eventsToFlush = if (includeBelowInfo) {
                    unexportedEvents
                } else {
                    // With includeBelowInfo false only DEBUG events are held back; they stay
                    // unexported for a later call with includeBelowInfo true.
                    unexportedEvents.filter { it.logLevel != LogLevel.DEBUG }
                }

                if (eventsToFlush.isEmpty()) {
                    logger.d(TAG, "No events to flush (includeBelowInfo=$includeBelowInfo)")
                } else {
                    val eventIds = eventsToFlush.map { it.eventId }
                    // Uses the snapshot read above, so events inserted after getUnexportedEvents
                    // are not marked by this call.
                    eventsDataSource.markEventsAsExported(eventIds)
                    logger.d(
                        TAG,
                        "Flushed ${eventsToFlush.size} events (includeBelowInfo=$includeBelowInfo)"
                    )
                }

                // The count of events marked, zero when nothing qualified.
                eventsToFlush.size
            } catch (e: Exception) {
                logger.e(TAG, "Failed to flush events", e)
                throw e
            }
        }
    }

    private fun filterEvents(
        events: List<DatabaseIncomingEvent>,
        filter: EventFilter
    ): List<DatabaseIncomingEvent> {
        return when (filter) {
            is EventFilter.All -> events
            is EventFilter.ByLogLevel -> events.filter { it.logLevel == filter.level }
            is EventFilter.ByLogLevelRange -> events.filter {
                // Inclusive at both ends and ordered by LogLevel declaration; e.g. min at ordinal
                // 1 and max at ordinal 3 keeps ordinals 1, 2 and 3, and min after max keeps
                // nothing.
                it.logLevel.ordinal >= filter.minLevel.ordinal &&
                it.logLevel.ordinal <= filter.maxLevel.ordinal
            }
            is EventFilter.ByTimeRange -> events.filter {
                // Both bounds are inclusive, so an event stamped exactly at startTime or endTime
                // is kept.
                it.timestamp >= filter.startTime && it.timestamp <= filter.endTime
            }
            is EventFilter.ByEventName -> events.filter { it.eventName == filter.eventName }
            is EventFilter.ByExportStatus -> events.filter { it.exported == filter.exported }
            is EventFilter.Combined -> {
                // Each filter narrows the previous result in list order, acting as a logical AND;
                // an empty list returns all events.
                filter.filters.fold(events) { acc, currentFilter ->
                    filterEvents(acc, currentFilter)
                }
            }
        }
    }
}
