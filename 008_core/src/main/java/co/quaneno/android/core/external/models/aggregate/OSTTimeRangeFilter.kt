/*
 * Describes a time range whose null bound means an open end, with an optional hourly or daily
 * window; companion factories build each shape.
 */
package co.quaneno.android.core.external.models.aggregate

class OSTTimeRangeFilter(
    val startTime: Long?,
    val endTime: Long?,
    val window: TimeRangeSlicer? = null,
) {
    companion object {
        /**
         * Closed range with both bounds set and no window.
         */
        fun between(startTime: Long, endTime: Long): OSTTimeRangeFilter {
            return OSTTimeRangeFilter(
                startTime,
                endTime,
                null
            )
        }

        /**
         * Open-ended range: endTime stays null.
         */
        fun after(startTime: Long, window: TimeRangeSlicer? = null): OSTTimeRangeFilter {
            return OSTTimeRangeFilter(startTime, null, window)
        }

        /**
         * No lower bound: startTime stays null.
         */
        fun before(endTime: Long, window: TimeRangeSlicer? = null): OSTTimeRangeFilter {
            return OSTTimeRangeFilter(null, endTime, window)
        }
    }

    override fun toString(): String {
        return "OSTTimeRangeFilter(startTime=$startTime, endTime=$endTime, window=$window)"
    }
}
