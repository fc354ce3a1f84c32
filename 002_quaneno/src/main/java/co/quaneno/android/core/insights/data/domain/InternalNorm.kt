package co.quaneno.android.core.insights.data.domain

import co.quaneno.android.core.OSTActivityType

/** The limits of a parameter for an activity, with its colour ranges and green system. */
data class InternalNorm(
    val activityType: OSTActivityType?,
    val lowLimit: Float,
    val highLimit: Float,
    val rangeColors: RangeColors?,
    val greenSystemNorms: GreenSystemNorms?,
)
