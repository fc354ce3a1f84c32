/*
 * Wraps an analytics-event DAO so that each suspend read or write runs on the IO dispatcher and no
 * Exception reaches the caller. Each method passes its arguments unchanged to the matching DAO
 * call inside a try/catch. A successful write is logged at debug level with the id or count the
 * DAO returned, and any Exception is logged as an error. Failed reads fall back to an empty list,
 * null or zero, and failed writes just return, so callers cannot tell a failure from an empty
 * table. The flow accessor is the one member that skips this wrapping.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyticsEventDao
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseIncomingEvent
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of [EventsDataSource].
 *
 * This is the internal implementation that uses Room for persistence.
 * All suspend operations are performed on the IO dispatcher; failures are logged
 * and mapped to empty or default results.
 */
internal class RoomEventsDataSource(
    private val analyticsEventDao: AnalyticsEventDao,
    private val logger: OSTLogHandler
) : EventsDataSource, OSTCoreKoinComponent {

    /**
     * This tag is the first argument of every logger call in the class.
     */
    private val TAG = "RoomAnalyticsEventDataSource"

    override suspend fun insertEvent(event: DatabaseIncomingEvent) {
        withContext(Dispatchers.IO) {
            try {
                // The DAO's returned id is used only in the debug log, and the method returns
                // nothing, so a failed insert shows up only in the error log.
                val id = analyticsEventDao.insertEvent(event)
                logger.d(TAG, "Inserted AnalyticsEvent - id=$id, eventName=${event.eventName}")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to insert AnalyticsEvent - eventName=${event.eventName}", e)
            }
        }
    }

    /**
     * The whole list goes to the DAO in one call. The logged figure comes from events.size, not
     * from the DAO, so three events always log "Inserted 3 AnalyticsEvents" on success.
     */
    override suspend fun insertEvents(events: List<DatabaseIncomingEvent>) {
        withContext(Dispatchers.IO) {
            try {
                analyticsEventDao.insertEvents(events)
                logger.d(TAG, "Inserted ${events.size} AnalyticsEvents")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to insert ${events.size} AnalyticsEvents", e)
            }
        }
    }

    override suspend fun getAllEvents(): List<DatabaseIncomingEvent> {
        return withContext(Dispatchers.IO) {
            try {
                analyticsEventDao.getAllEvents()
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get all analytics events", e)
                // An empty list here looks the same as a table with no rows.
                emptyList()
            }
        }
    }

    /**
     * The DAO flow is returned without withContext or try/catch. Its dispatcher and error handling
     * depend on the DAO and the collector, and exceptions reach the collector instead of being
     * logged here.
     */
    override fun getEventsFlow(): Flow<List<DatabaseIncomingEvent>> {
        return analyticsEventDao.getAllEventsFlow()
    }

    override suspend fun getEvent(eventId: String): DatabaseIncomingEvent? {
        return withContext(Dispatchers.IO) {
            try {
                analyticsEventDao.getEvent(eventId)
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get event $eventId", e)
                // A null result covers both an unknown id and a failed query.
                null
            }
        }
    }

    /**
     * Both bounds are Strings passed to the DAO unchanged, so their format and comparison rules
     * are set by the DAO query.
     */
    override suspend fun getEventsInRange(startTime: String, endTime: String): List<DatabaseIncomingEvent> {
        return withContext(Dispatchers.IO) {
            try {
                analyticsEventDao.getEventsInRange(startTime, endTime)
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get events in range", e)
                emptyList()
            }
        }
    }

    override suspend fun getUnexportedEvents(): List<DatabaseIncomingEvent> {
        return withContext(Dispatchers.IO) {
            try {
                analyticsEventDao.getUnexportedEvents()
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get unexported events", e)
                emptyList()
            }
        }
    }

    override suspend fun getUnexportedEventsWithLimit(limit: Int): List<DatabaseIncomingEvent> {
        return withContext(Dispatchers.IO) {
            try {
                // The limit is not checked here, so zero or negative values go straight to the
                // DAO.
                analyticsEventDao.getUnexportedEventsWithLimit(limit)
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get unexported events with limit", e)
                emptyList()
            }
        }
    }

    override suspend fun markEventsAsExported(eventIds: List<String>) {
        withContext(Dispatchers.IO) {
            try {
                // The logged count is whatever the DAO reports. An empty id list is not filtered
                // out and still reaches the DAO.
                val count = analyticsEventDao.markEventsAsExported(eventIds)
                logger.d(TAG, "Marked $count events as exported")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to mark events as exported", e)
            }
        }
    }

    override suspend fun deleteEvent(eventId: String) {
        withContext(Dispatchers.IO) {
            try {
                // Deleting an id that matches nothing is not treated as an error here, and the
                // DAO's count is logged as-is.
                val count = analyticsEventDao.deleteEvent(eventId)
                logger.d(TAG, "Deleted $count event(s) with id $eventId")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to delete event $eventId", e)
            }
        }
    }

    override suspend fun deleteExportedEventsBefore(timestamp: String) {
        withContext(Dispatchers.IO) {
            try {
                // The timestamp is passed as a String. The cut-off comparison and the selection of
                // rows are both done in the DAO query.
                val count = analyticsEventDao.deleteExportedEventsBefore(timestamp)
                logger.d(TAG, "Deleted $count exported events before $timestamp")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to delete exported events", e)
            }
        }
    }

    override suspend fun clearAll() {
        withContext(Dispatchers.IO) {
            try {
                analyticsEventDao.clearAll()
                logger.d(TAG, "Cleared all analytics events")
            } catch (e: Exception) {
                logger.e(TAG, "Failed to clear analytics events", e)
            }
        }
    }

    override suspend fun getEventCount(): Int {
        return withContext(Dispatchers.IO) {
            try {
                analyticsEventDao.getEventCount()
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get event count", e)
                // Zero on failure is the same value as the count of an empty table, so a failed
                // query reads as no events.
                0
            }
        }
    }

    override suspend fun getUnexportedEventCount(): Int {
        return withContext(Dispatchers.IO) {
            try {
                analyticsEventDao.getUnexportedEventCount()
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get unexported event count", e)
                // Same fallback as the total count: a failed query looks like no unexported
                // events.
                0
            }
        }
    }
}
