/*
 * Mutable DSL receiver for daily summary queries; defaults are an open date range, descending
 * order and 31 days.
 */
package co.quaneno.android.core.monitoring

import java.time.LocalDate

class OSTDailySummariesQueryScope {
    var from: LocalDate? = null
    var to: LocalDate? = null
    var order: OSTSortOrder = OSTSortOrder.DESC
    var maxDays: Int = 31

    internal fun toOSTDailySummariesQuery(): OSTDailySummariesQuery =
        OSTDailySummariesQuery(from = from, to = to, order = order, maxDays = maxDays)
}
