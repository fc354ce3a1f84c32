package co.quaneno.android.core.motionLab

/** A time range in epoch milliseconds; a null bound leaves that side open. */
data class OSTTimeRangeFilter(
    val startTime: Long?,
    val endTime: Long?,
)
