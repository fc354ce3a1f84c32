/*
 * Stores one motion measurement received as a DTO in the local Room database, reporting through
 * the data source's logger. Measurements with an unknown activity type are dropped with a warning
 * before any database work. Otherwise the DTO is converted and inserted, and any exception from
 * either step is caught and logged, so callers never see a failure.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.isUnknownActivityType
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.internal.data.domain.asDatabaseModel

internal suspend fun insertMotionMeasurementFromDto(
    motionMeasurement: MotionMeasurementDto,
    dataSource: RoomLocalDataSource
) {
    if (motionMeasurement.type.isUnknownActivityType()) {
        dataSource.logger.w(
            tag = dataSource.TAG,
            message = "Unknown activity type for motion measurement - uuid=${motionMeasurement.id}, not inserting into database"
        )
        return
    }
    try {
        val dao = dataSource.motionMeasurementDao
        val measurement = motionMeasurement.asDatabaseModel()
        // The insert returns the new row id, or -1 when nothing was inserted
        val success = dao.insertMotionMeasurement(measurement) > -1L
        // A failed insert is only logged here, at debug level with success=false, and is not
        // raised.
        dataSource.logger.d(
            tag = dataSource.TAG,
            message = "insertMotionMeasurement from DTO - uuid=${motionMeasurement.id}, success=$success, path = ${motionMeasurement.metadata.dataPath}"
        )
    } catch (e: Exception) {
        dataSource.logger.e(
            tag = dataSource.TAG,
            message = "Failed to insert motionMeasurement - uuid=${motionMeasurement.id}",
            throwable = e
        )
    }
}
