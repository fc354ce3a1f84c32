/*
 * Stores and reads analytics events through a Room DAO, turning every database failure into a log
 * entry and a neutral result, so these calls do not throw to callers. Writes return Unit whether
 * they succeed or fail, while reads fall back to an empty list, null or 0. Export tracking spans
 * several calls on the same DAO: fetch unexported events (optionally capped), pass their ids to
 * the mark-as-exported call, then delete exported rows before a timestamp. The flow accessor is
 * the one member that returns the DAO's result with no wrapping.
 */
package co.quaneno.android.core.common.data.datasources.local.room

import co.quaneno.android.core.common.data.datasources.local.room.dao.AnalyticsEventDao
import co.quaneno.android.core.common.data.datasources.local.room.entities.DatabaseIncomingEvent
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of EventsDataSource.
 * Wraps the DAO, runs each call on the IO dispatcher and logs failures instead of throwing them.
 */
class RoomEventsDataSource(
    private val analyticsEventDao: AnalyticsEventDao,
    private val logger: OSTLogHandler
) : EventsDataSource, OSTCoreKoinComponent {

    /**
     * Tag for every log message here; it differs from the class name, so log filters must use this
     * exact string.
     */
    private val TAG = "RoomAnalyticsEventDataSource"

    /**
     * The id returned by the DAO is only logged, not returned. On failure the event is lost and
     * the caller gets no signal.
     */
    override suspend fun insertEvent(event: DatabaseIncomingEvent) = withContext(Dispatchers.IO) {
        try {
            val id = analyticsEventDao.insertEvent(event)
            logger.d(TAG, "Inserted AnalyticsEvent - id=$id, eventName=${event.eventName}")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to insert AnalyticsEvent - eventName=${event.eventName}", e)
        }
    }

    /**
     * The whole list goes to the DAO in one call. On failure the logged size is the requested
     * count, not the number of rows written.
     */
    override suspend fun insertEvents(events: List<DatabaseIncomingEvent>) = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.insertEvents(events)
            logger.d(TAG, "Inserted ${events.size} AnalyticsEvents")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to insert ${events.size} AnalyticsEvents", e)
        }
    }

    /**
     * An empty table and a failed query both give an empty list, so callers cannot tell the two
     * apart.
     */
    override suspend fun getAllEvents(): List<DatabaseIncomingEvent> = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.getAllEvents()
        } catch (e: Exception) {
            logger.e(TAG, "Failed to get all analytics events", e)
            emptyList()
        }
    }

    /**
     * Unlike the other members, this has no dispatcher switch and no try/catch. The DAO's flow is
     * returned directly, so errors reach whoever collects it.
     */
    override fun getEventsFlow(): Flow<List<DatabaseIncomingEvent>> {
        return analyticsEventDao.getAllEventsFlow()
    }

    /**
     * Gives null both when the DAO returns no match and when the query throws.
     */
    override suspend fun getEvent(eventId: String): DatabaseIncomingEvent? = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.getEvent(eventId)
        } catch (e: Exception) {
            logger.e(TAG, "Failed to get event $eventId", e)
            null
        }
    }

    /**
     * Both bounds are strings forwarded unchanged, so how rows are compared against them is
     * decided by the DAO query. A failure gives an empty list.
     */
    override suspend fun getEventsInRange(startTime: String, endTime: String): List<DatabaseIncomingEvent> = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.getEventsInRange(startTime, endTime)
        } catch (e: Exception) {
            logger.e(TAG, "Failed to get events in range", e)
            emptyList()
        }
    }

    override suspend fun getUnexportedEvents(): List<DatabaseIncomingEvent> = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.getUnexportedEvents()
        } catch (e: Exception) {
            logger.e(TAG, "Failed to get unexported events", e)
            emptyList()
        }
    }

    /**
     * The limit is forwarded as is, so how zero or a negative value behaves depends on the DAO
     * query.
     */
    override suspend fun getUnexportedEventsWithLimit(limit: Int): List<DatabaseIncomingEvent> = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.getUnexportedEventsWithLimit(limit)
        } catch (e: Exception) {
            logger.e(TAG, "Failed to get unexported events with limit", e)
            emptyList()
        }
    }

    /**
     * Whatever the DAO returns is logged as the count. An empty id list is still forwarded to the
     * DAO.
     */
    override suspend fun markEventsAsExported(eventIds: List<String>) = withContext(Dispatchers.IO) {
        try {
            val count = analyticsEventDao.markEventsAsExported(eventIds)
            logger.d(TAG, "Marked $count events as exported")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to mark events as exported", e)
        }
    }

    /**
     * The id appears in both messages, so a failed delete can be traced to the event it targeted.
     */
    override suspend fun deleteEvent(eventId: String) = withContext(Dispatchers.IO) {
        try {
            val count = analyticsEventDao.deleteEvent(eventId)
            logger.d(TAG, "Deleted $count event(s) with id $eventId")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to delete event $eventId", e)
        }
    }

    /**
     * The timestamp string is passed through unchanged, and the DAO query alone decides which rows
     * match.
     */
    override suspend fun deleteExportedEventsBefore(timestamp: String) = withContext(Dispatchers.IO) {
        try {
            val count = analyticsEventDao.deleteExportedEventsBefore(timestamp)
            logger.d(TAG, "Deleted $count exported events before $timestamp")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to delete exported events", e)
        }
    }

    override suspend fun clearAll() = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.clearAll()
            logger.d(TAG, "Cleared all analytics events")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to clear analytics events", e)
        }
    }

    /**
     * A failure yields 0, which looks the same as an empty table.
     */
    override suspend fun getEventCount(): Int = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.getEventCount()
        } catch (e: Exception) {
            logger.e(TAG, "Failed to get event count", e)
            0
        }
    }

    /**
     * As with getEventCount, a failed query reports 0 rather than throwing.
     */
    override suspend fun getUnexportedEventCount(): Int = withContext(Dispatchers.IO) {
        try {
            analyticsEventDao.getUnexportedEventCount()
        } catch (e: Exception) {
            logger.e(TAG, "Failed to get unexported event count", e)
            0
        }
    }
}
