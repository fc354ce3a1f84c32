/*
 * Reads stored motion measurements, narrowed by the request's time range, limit and order when one
 * is given, then maps them to domain models and drops EMPTY_ANALYSIS results.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.external.models.aggregate.Order
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.core.external.models.measurement.OSTResultState
import co.quaneno.android.core.internal.data.domain.asMotionMeasurementDomainModel

internal fun RoomLocalDataSource.readMotionMeasurements(
    request: TimeRangedDataRequest? = null
): List<OSTMotionMeasurement> {
    // A null request skips every filter and reads through getMotionMeasurements.
    val dbMotionMeasurements = request?.let {
        val startTime = it.timeRangeFilter?.startTime
        val endTime = it.timeRangeFilter?.endTime
        val limit = it.limit

        // Any order other than DESCENDING, including a missing one, reads ascending.
        if (it.order == Order.DESCENDING) {
            motionMeasurementDao.getMotionMeasurementsDSC(startTime, endTime, limit)
        } else {
            motionMeasurementDao.getMotionMeasurementsASC(startTime, endTime, limit)
        }

    } ?: motionMeasurementDao.getMotionMeasurements()

    val motionMeasurements = dbMotionMeasurements.asMotionMeasurementDomainModel(logger)
    // Filtering runs after the DAO limit, so a limit of 10 with 2 empty analyses returns 8.
    return motionMeasurements.filter { it.resultState != OSTResultState.EMPTY_ANALYSIS }
}
