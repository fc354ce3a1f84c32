/*
 * Summaries query: optional start and end dates, descending order by default, and at most 31 days.
 */
package co.quaneno.android.core.monitoring

import java.time.LocalDate

data class OSTDailySummariesQuery(
    val from: LocalDate? = null,
    val to: LocalDate? = null,
    val order: OSTSortOrder = OSTSortOrder.DESC,
    val maxDays: Int = 31
)
