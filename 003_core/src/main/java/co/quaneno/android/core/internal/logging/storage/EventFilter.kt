package co.quaneno.android.core.internal.logging.storage

import co.quaneno.android.core.internal.data.models.LogLevel

/**
 * Filter criteria for retrieving events from storage.
 */
sealed class EventFilter {

    /**
     * No filter - return all events.
     */
    data object All : EventFilter()

    /**
     * Filter by log level.
     *
     * @property level Log level to filter by
     */
    data class ByLogLevel(val level: LogLevel) : EventFilter()

    /**
     * Filter by log level range.
     *
     * @property minLevel Lower bound of the log level range
     * @property maxLevel Upper bound of the log level range
     */
    data class ByLogLevelRange(
        val minLevel: LogLevel,
        val maxLevel: LogLevel,
    ) : EventFilter()

    /**
     * Filter by time range.
     *
     * @property startTime Start of the time range
     * @property endTime End of the time range
     */
    data class ByTimeRange(
        val startTime: String,
        val endTime: String,
    ) : EventFilter()

    /**
     * Filter by event name.
     *
     * @property eventName Event name to match
     */
    data class ByEventName(val eventName: String) : EventFilter()

    /**
     * Filter by export status.
     *
     * @property exported True to get only exported events, false for unexported only
     */
    data class ByExportStatus(val exported: Boolean) : EventFilter()

    /**
     * Combine multiple filters.
     *
     * @property filters List of filters to combine
     */
    data class Combined(val filters: List<EventFilter>) : EventFilter()

    /**
     * These factories only construct the nested types and add no checks: a level range may have
     * minLevel above maxLevel, time bounds are unparsed strings, and combined() with no arguments
     * yields an empty Combined. all() returns the single All object, while unexported() and
     * exported() are ByExportStatus(false) and ByExportStatus(true). combined() copies the vararg
     * array into a List, so Combined keeps value equality as a data class and later writes to the
     * passed array do not reach it.
     */
    companion object {
        /**
         * Create a filter for all events.
         */
        fun all() = All

        /**
         * Create a filter for a log level.
         */
        fun byLogLevel(level: LogLevel) = ByLogLevel(level)

        /**
         * Create a filter for events within a log level range.
         */
        fun byLogLevelRange(minLevel: LogLevel, maxLevel: LogLevel) =
            ByLogLevelRange(minLevel, maxLevel)

        /**
         * Create a filter for events within a time range.
         */
        fun byTimeRange(startTime: String, endTime: String) =
            ByTimeRange(startTime, endTime)

        /**
         * Create a filter for a specific event name.
         */
        fun byEventName(eventName: String) = ByEventName(eventName)

        /**
         * Create a filter for export status.
         */
        fun byExportStatus(exported: Boolean) = ByExportStatus(exported)

        /**
         * Filter for unexported events only.
         */
        fun unexported() = ByExportStatus(false)

        /**
         * Filter for exported events only.
         */
        fun exported() = ByExportStatus(true)

        /**
         * Combine multiple filters.
         */
        fun combined(vararg filters: EventFilter) = Combined(filters.toList())
    }
}
