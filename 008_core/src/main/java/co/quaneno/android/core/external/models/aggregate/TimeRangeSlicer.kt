/*
 * Slice granularity for windows, each mapped to a date-format pattern.
 */
package co.quaneno.android.core.external.models.aggregate

sealed class TimeRangeSlicer {
    data object HOUR : TimeRangeSlicer()
    data object DAY : TimeRangeSlicer()

    fun TimeRangeSlicer.toDateFormatString(): String{
        /**
         * The when has no else branch, so adding a subclass needs a new pattern here.
         */
        return when(this){
            HOUR -> "MMMM dd, yyyy | HH"
            DAY -> "MMMM dd, yyyy"
        }
    }
}
