/*
 * Converts a recording session into a motion measurement database row and inserts it through the
 * data source's DAO. No activity type check happens first, unlike the DTO path. Conversion and
 * insert share one try, so any exception is logged as an error and swallowed.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.internal.data.domain.asDataBaseModel

internal suspend fun insertMotionMeasurementFromSession(
    recordingSession: OSTRecordingSession,
    dataSource: RoomLocalDataSource
) {
    try {
        val motionMeasurement = recordingSession.asDataBaseModel()
        val dao = dataSource.motionMeasurementDao
        // The insert returns the new row id, or -1 when nothing was inserted
        val success = dao.insertMotionMeasurement(motionMeasurement) > -1L
        dataSource.logger.d(
            tag = dataSource.TAG,
            message = "insertMotionMeasurement from recordingSession - uuid=${recordingSession.uuid}, success=$success, path = ${motionMeasurement.metadata.dataPath}"
        )
    } catch (e: Exception) {
        dataSource.logger.e(
            tag = dataSource.TAG,
            message = "Failed to insert motionMeasurement - uuid=${recordingSession.uuid}",
            throwable = e
        )
    }
}
