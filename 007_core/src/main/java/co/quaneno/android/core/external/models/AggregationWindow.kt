/*
 * Defines two window sizes, each mapped to a date-format pattern: HOUR keeps the hour field, DAY
 * stops at the date.
 */
package co.quaneno.android.core.external.models

sealed class AggregationWindow {
    data object HOUR : AggregationWindow()
    data object DAY : AggregationWindow()

    fun AggregationWindow.toDateFormatString(): String =
        when (this) {
            HOUR -> "yyyy-MM-dd HH"
            DAY -> "yyyy-MM-dd"
        }
}
