/*
 * Carries an optional limit, order, time range and activity type as a TimedDataRequest.
 */
package co.quaneno.android.core.external.models.aggregate

/**
 * All four fields default to null, so callers can pass only the ones they need.
 */
data class TimeRangedDataRequest(
    override val limit: Int? = null,
    override val order: Order? = null,
    override val timeRangeFilter: OSTTimeRangeFilter? = null,
    override val activityType: String? = null,
) : TimedDataRequest
