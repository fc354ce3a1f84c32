/*
 * Aggregated-data request: an optional slicing window plus the inherited limit, time filter, order
 * and activity filter, all nullable.
 */
package co.quaneno.android.core.external.models.aggregate

data class AggregatedTimedDataRequest(
    val window: TimeRangeSlicer? = null,
    override val limit: Int? = null,
    override val timeRangeFilter: OSTTimeRangeFilter? = null,
    override val order: Order? = null,
    override val activityType: String? = null,
) : TimedDataRequest
