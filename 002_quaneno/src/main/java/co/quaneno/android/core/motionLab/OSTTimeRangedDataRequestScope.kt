package co.quaneno.android.core.motionLab

/**
 * Scope for building a time-ranged data request.
 */
class OSTTimeRangedDataRequestScope {

    /**
     * A null value leaves that part of the request unset; limit becomes pageSize.
     */
    var limit: Int? = null
    var order: OSTOrder? = null
    var timeRangeFilter: OSTTimeRangeFilter? = null
    /**
     * Optional free-form activity type carried into the request.
     */
    var activityType: String? = null

    internal fun toOSTTimeRangedDataRequest(): OSTTimeRangedDataRequest {
        return OSTTimeRangedDataRequest(
            pageSize = limit,
            ostOrder = order,
            ostTimeRangeFilter = timeRangeFilter,
            activityType = activityType,
        )
    }
}
