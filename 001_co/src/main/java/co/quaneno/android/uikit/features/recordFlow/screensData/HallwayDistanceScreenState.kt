package co.quaneno.android.uikit.features.recordFlow.screensData

import co.quaneno.android.core.OSTActivityType

data class HallwayDistanceScreenState(
    val title: String,
    val subtitle: String? = null,
    val inputValue: String = "",
    val unitText: String,
    val errorText: String? = null,
    val canContinue: Boolean = false,
    val isEditDisabled: Boolean = false,
    val fromSummary: Boolean = false,
    val showShortHallwayDialog: Boolean = false,
    val recommendedValue: Int = 0,
    val suppressShortHallwayWarning: Boolean = false,
)

/** Keeps digits only, at most four of them. */
fun String.filterHallwayDigits(): String = filter { it.isDigit() }.take(4)

/** Accepted hallway lengths, inclusive: 1..100 m or 3..330 ft. */
fun hallwayRange(isImperial: Boolean): Pair<Int, Int> = if (isImperial) 3 to 330 else 1 to 100

/** The length below which the short-hallway warning shows: 30 m (100 ft) for six minutes, 20 m (65 ft) otherwise. */
fun hallwayRecommended(isImperial: Boolean, activityType: OSTActivityType? = null): Int =
    when {
        activityType == OSTActivityType.SIX_MINUTE_WALK -> if (isImperial) 100 else 30
        else -> if (isImperial) 65 else 20
    }

val OSTActivityType.isSixOrTwoMinWalk: Boolean
    get() = this == OSTActivityType.SIX_MINUTE_WALK || this == OSTActivityType.TWO_MINUTE_WALK
