package co.quaneno.android.uikit.data

import androidx.annotation.Keep
import co.quaneno.android.core.OSTActivityType

/**
 * Keeps the sealed hierarchy from being removed or renamed by code shrinking.
 */
@Keep
sealed class WalkDuration(
    open val duration: Int,
) {
    data class OneMinute(
        override val duration: Int = 60, // 1 minute in seconds
    ) : WalkDuration(duration)

    data class ThreeMinute(
        override val duration: Int = 180, // 3 minutes in seconds
    ) : WalkDuration(duration)

    data class FiveMinute(
        override val duration: Int = 300, // 5 minutes in seconds
    ) : WalkDuration(duration)

    /**
     * -1 marks no time limit; check for it before treating duration as seconds.
     */
    data class Unrestricted(
        override val duration: Int = -1, // -1 for unrestricted
    ) : WalkDuration(duration)

    /** A static balance hold, in seconds. */
    data class Seconds(
        override val duration: Int,
    ) : WalkDuration(duration)

    companion object {
        val values =
            listOf(
                OneMinute(),
                ThreeMinute(),
                FiveMinute(),
                Unrestricted(),
            )

        /** The holds offered for static balance: 10, 20 and 30 seconds. */
        val staticBalanceValues = listOf(Seconds(10), Seconds(20), Seconds(30))

        /**
         * Index 0 is OneMinute, 1 ThreeMinute, 2 FiveMinute, 3 Unrestricted; for static balance, the holds of
         * [staticBalanceValues]. Any other index gives null.
         */
        fun durationByIndex(index: Int, activityType: OSTActivityType? = null): WalkDuration? {
            return (if (activityType == OSTActivityType.STATIC_BALANCE) staticBalanceValues else values).getOrNull(index)
        }
    }
}
