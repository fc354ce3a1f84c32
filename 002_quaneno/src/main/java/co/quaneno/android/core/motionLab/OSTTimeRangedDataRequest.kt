package co.quaneno.android.core.motionLab

/** Which measurements to read; null leaves that part open. Built with [OSTTimeRangedDataRequestScope]. */
data class OSTTimeRangedDataRequest(
    val pageSize: Int? = null,
    val ostOrder: OSTOrder? = null,
    val ostTimeRangeFilter: OSTTimeRangeFilter? = null,
    val activityType: String? = null,
)
