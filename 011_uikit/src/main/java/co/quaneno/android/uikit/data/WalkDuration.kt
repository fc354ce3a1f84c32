/*
 * Defines the three selectable walk durations, and a companion list whose order lets an index
 * choose one.
 */
package co.quaneno.android.uikit.data

import androidx.annotation.Keep

@Keep
sealed class WalkDuration(
    open val duration: Long
) {
    data class OneMinute(override val duration: Long = 60) : WalkDuration(duration)
    data class ThreeMinute(override val duration: Long = 180) : WalkDuration(duration)
    data class FiveMinute(override val duration: Long = 300) : WalkDuration(duration)

    companion object {
        val values = listOf(OneMinute(), ThreeMinute(), FiveMinute())
        /**
         * Indices 0, 1 and 2 give durations 60, 180 and 300; any other index throws
         * IndexOutOfBoundsException.
         */
        fun durationByIndex(index: Int) =
            values[index]
    }
}
