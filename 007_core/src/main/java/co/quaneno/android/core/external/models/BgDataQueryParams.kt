/*
 * Bundles the options for a background data query, each with a default, such as an hourly window
 * and descending order.
 */
package co.quaneno.android.core.external.models

data class BgDataQueryParams(
    val timeRange: Pair<Long, Long>? = null,
    val limit: Int? = null,
    val fullyAnalyzed: Boolean = false,
    val window: AggregationWindow = AggregationWindow.HOUR,
    val order: Order = Order.DESCENDING,
)
