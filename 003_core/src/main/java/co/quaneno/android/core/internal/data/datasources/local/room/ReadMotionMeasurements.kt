/*
 * Reads stored motion measurements from Room, maps them to OSTMotionMeasurement with the data
 * source's logger and removes those whose result state is EMPTY_ANALYSIS. A null request returns
 * all rows; otherwise the time bounds and limit, either of which may be null, go to one of four
 * DAO queries chosen by order and activity type.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.external.models.aggregate.Order
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTResultState
import co.quaneno.android.core.internal.data.domain.asDomainModels

internal fun readMotionMeasurements(
    request: TimeRangedDataRequest?,
    dataSource: RoomLocalDataSource
): List<OSTMotionMeasurement> {
    if (request == null) return dataSource.motionMeasurementDao.getMotionMeasurements()
        .asDomainModels(dataSource.logger).filter { it.resultState != OSTResultState.EMPTY_ANALYSIS }
    val startTime = request.timeRangeFilter?.startTime
    val endTime = request.timeRangeFilter?.endTime
    val limit = request.limit
    val activityType = request.activityType
    // Only DESCENDING selects the DSC queries; ASCENDING or a null order falls to ASC, e.g. a null
    // order with an activity type calls getMotionMeasurementsASCByActivityType.
    val motionMeasurements = if (request.order == Order.DESCENDING && activityType != null) {
        dataSource.motionMeasurementDao.getMotionMeasurementsDSCByActivityType(
            startTime,
            endTime,
            limit,
            activityType
        )
    } else if (request.order == Order.DESCENDING && activityType == null) {
        dataSource.motionMeasurementDao.getMotionMeasurementsDSC(
            startTime,
            endTime,
            limit
        )
    } else if (activityType != null) {
        dataSource.motionMeasurementDao.getMotionMeasurementsASCByActivityType(
            startTime,
            endTime,
            limit,
            activityType
        )
    } else {
        dataSource.motionMeasurementDao.getMotionMeasurementsASC(
            startTime,
            endTime,
            limit
        )
    }
    // The filter runs after the DAO limit, so a limit of 5 can yield fewer than 5 results.
    return motionMeasurements.asDomainModels(dataSource.logger)
        .filter { it.resultState != OSTResultState.EMPTY_ANALYSIS }
}
