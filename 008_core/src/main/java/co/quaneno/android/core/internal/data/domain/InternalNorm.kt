package co.quaneno.android.core.internal.data.domain

import co.quaneno.android.core.OSTActivityType

/**
 * Contains information about an activity's limits/norms. */
data class InternalNorm(val activityType: OSTActivityType?,
                        val lowLimit: Float,
                        val highLimit: Float,
                        val rangeColors: RangeColors?,
                        val greenSystemNorms: GreenSystemNorms?)
