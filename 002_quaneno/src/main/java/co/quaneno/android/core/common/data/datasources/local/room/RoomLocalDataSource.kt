/*
 * Keeps the app's local data in DAO-backed tables: walking-bout step records, background samples,
 * daily background measurements and motion measurements. Most suspend methods switch to
 * Dispatchers.IO, make one DAO call and map rows to domain models where the interface asks for
 * them. Many writes catch exceptions, log them through the injected logger and return normally,
 * while reads and some updates let exceptions reach the caller. Motion-measurement reads and
 * inserts go through private extension functions that take this instance and use its DAO, logger
 * and TAG. Measurement metadata is stored as a Gson JSON string.
 */
package co.quaneno.android.core.common.data.datasources.local.room

import co.quaneno.android.core.common.data.datasources.local.LocalDataSource
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.common.data.domain.asDomainModel
import co.quaneno.android.core.common.data.domain.asDataBaseModel
import co.quaneno.android.core.common.data.domain.asDatabaseModel as asMotionMeasurementDatabaseModel
import co.quaneno.android.core.common.data.domain.asDomainModels
import co.quaneno.android.core.common.data.domain.toActivityType
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.toUtcLong
import co.quaneno.android.core.monitoring.data.domain.BgSample
import co.quaneno.android.core.monitoring.data.domain.DailyStepCount
import co.quaneno.android.core.monitoring.data.domain.HourlyStepCount
import co.quaneno.android.core.monitoring.data.domain.asDatabaseModel
import co.quaneno.android.core.monitoring.data.domain.asDomainModel
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseWalkingBout
import co.quaneno.android.core.motionLab.OSTMeasurementMetadata
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTOrder
import co.quaneno.android.core.motionLab.OSTResultState
import co.quaneno.android.core.motionLab.OSTTimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import com.google.gson.Gson
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class RoomLocalDataSource(
    private val stepDataDao: StepDataDao,
    private val bgSampleDao: BgSampleDao,
    private val motionMeasurementDao: MotionMeasurementDao,
    private val dailyBackgroundMeasurementDao: DailyBackgroundMeasurementDao,
    private val logger: OSTLogHandler
) : LocalDataSource, OSTCoreKoinComponent {
    /**
     * Falls back to the literal name when simpleName is null, so log lines always carry a tag.
     */
    private val TAG = RoomLocalDataSource::class.simpleName ?: "RoomLocalDataSource"

    // StepData operations
    override suspend fun insertStepData(stepData: DatabaseWalkingBout): Unit = withContext(Dispatchers.IO) {
        // Exceptions are logged and swallowed, so the caller cannot tell whether the bout was
        // stored.
        try {
            // The row id returned by the DAO is only used for logging.
            val id = stepDataDao.insertStepData(stepData)
            logger.d(TAG, "Inserted StepData - id=$id, timestamp=${stepData.timestamp}, steps=${stepData.steps}")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to insert StepData - timestamp=${stepData.timestamp}", e)
        }
    }

    /**
     * There is no dispatcher switch or try/catch here, so this runs in the caller's context and
     * DAO exceptions reach the caller.
     */
    override suspend fun removeStepData(timeStamp: Long) {
        stepDataDao.removeStepData(timeStamp)
    }

    override suspend fun updateStepDataSyncState(timeStamp: Long): Unit = withContext(Dispatchers.IO) {
        try {
            // Success means at least one row changed. A timestamp with no matching row logs
            // success=false without throwing.
            val success = stepDataDao.updateSyncState(timeStamp) > 0
            logger.d(TAG, "Updated StepData sync state - timestamp=$timeStamp, success=$success")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to update StepData sync state - timestamp=$timeStamp", e)
        }
    }

    override suspend fun getUnSyncedSteps(): List<DatabaseWalkingBout> = withContext(Dispatchers.IO) {
        stepDataDao.getUnsyncedSteps()
    }

    override suspend fun markStepsAsSynced(timestamps: List<Long>): Unit = withContext(Dispatchers.IO) {
        try {
            // An empty timestamps list changes no rows, so it logs success=false.
            val success = stepDataDao.markStepsAsSynced(timestamps) > 0
            logger.d(TAG, "Mark StepData sync state: success=$success")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to mark StepData sync state", e)
        }
    }

    override suspend fun markAllStepsAsSynced(): Unit = withContext(Dispatchers.IO) {
        try {
            val success = stepDataDao.markAllStepsAsSynced() > 0
            logger.d(TAG, "Mark all StepData sync state: success=$success")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to mark all StepData sync state", e)
        }
    }

    /**
     * Only obtaining the Flow runs on IO. Collecting it happens in whatever context the collector
     * uses.
     */
    override suspend fun getStepsData(): Flow<List<DatabaseWalkingBout>> = withContext(Dispatchers.IO) {
        stepDataDao.getStepsData()
    }

    override suspend fun getStepsInRange(startTime: Long, endTime: Long): List<DatabaseWalkingBout> =
        withContext(Dispatchers.IO) {
            stepDataDao.getStepsInRange(startTime, endTime)
        }

    override suspend fun getTotalStepsInRange(startTime: Long, endTime: Long): Int = withContext(Dispatchers.IO) {
        // A range with no rows gives null from the DAO, which becomes 0.
        stepDataDao.getTotalStepsInRange(startTime, endTime) ?: 0
    }

    override suspend fun getHourlySteps(startTime: Long, endTime: Long): List<HourlyStepCount> =
        withContext(Dispatchers.IO) {
            stepDataDao.getHourlySteps(startTime, endTime)
        }

    override suspend fun getDailySteps(startTime: Long, endTime: Long): List<DailyStepCount> =
        withContext(Dispatchers.IO) {
            stepDataDao.getDailySteps(startTime, endTime)
        }

    override suspend fun getWalkingBoutsGroupedByDayInRange(
        startTime: Long,
        endTime: Long,
        format: String
    ): Map<String, List<DatabaseWalkingBout>> = withContext(Dispatchers.IO) {
        // The format string is passed through unchanged and decides how the DAO groups bouts into
        // day keys.
        stepDataDao.getWalkingBoutsGroupedByDay(startTime, endTime, format)
    }

    override suspend fun deleteOldStepData(beforeTimestamp: Long): Unit = withContext(Dispatchers.IO) {
        try {
            // The number of deleted rows is not checked, so deleting nothing still logs as done.
            stepDataDao.deleteOldStepData(beforeTimestamp)
            logger.d(TAG, "Deleted old StepData before timestamp=$beforeTimestamp")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to delete old StepData before timestamp=$beforeTimestamp", e)
        }
    }

    override suspend fun getPendingUploads(): List<OSTMotionMeasurement> = withContext(Dispatchers.IO) {
        // Rows are mapped to domain models, and the logger is passed so the mapping can report
        // rows it has trouble converting.
        motionMeasurementDao.getPendingUploads().asDomainModels(
            logger = this@RoomLocalDataSource.logger
        )
    }

    override suspend fun getPendingUploadPatientIds(): Map<String, String?> = withContext(Dispatchers.IO) {
        // Maps each pending row's id to its patientId, which may be null. If two rows shared an
        // id, the later one would win.
        motionMeasurementDao.getPendingUploads().associateBy({ it.id }, { it.patientId })
    }

    override suspend fun getSample(uuid: String): BgSample = withContext(Dispatchers.IO) {
        bgSampleDao.getSample(uuid).asDomainModel()
    }

    override suspend fun getRawBgSamples(): List<BgSample> = withContext(Dispatchers.IO) {
        bgSampleDao.getSamples().map { it.asDomainModel() }
    }

    override suspend fun readMotionMeasurements(
        request: OSTTimeRangedDataRequest?
    ): List<OSTMotionMeasurement> = withContext(Dispatchers.IO) {
        // Inside withContext, this is the CoroutineScope, so the labelled this@RoomLocalDataSource
        // passes the outer instance to the extension.
        request.readMotionMeasurementsOnIo(this@RoomLocalDataSource)
    }

    override suspend fun insertMotionMeasurement(
        recordingSession: InappRecordingSession
    ): Unit = withContext(Dispatchers.IO) {
        recordingSession.insertRecordingSessionOnIo(this@RoomLocalDataSource)
    }

    override suspend fun insertMotionMeasurement(
        motionMeasurement: MotionMeasurementDto
    ): Unit = withContext(Dispatchers.IO) {
        motionMeasurement.insertMotionMeasurementDtoOnIo(this@RoomLocalDataSource)
    }

    override suspend fun insertBgSample(sample: BgSample): Unit = withContext(Dispatchers.IO) {
        // The IllegalStateException catch must come before the general Exception catch, or it
        // would never be reached. It is logged as a closed database connection.
        try {
            bgSampleDao.insertSample(sample.asDatabaseModel())
        } catch (ex: IllegalStateException) {
            logger.e(TAG, "Failed to insert BG sample: DB connection is closed.", ex)
        } catch (ex: Exception) {
            logger.e(TAG, "Failed to insert BG sample due to an unexpected error.", ex)
        }
    }

    override suspend fun getMotionMeasurement(uuid: String): OSTMotionMeasurement? =
        withContext(Dispatchers.IO) {
            // Returns null when no row has this uuid.
            motionMeasurementDao.getMotionMeasurement(uuid)?.asDomainModel(logger)
        }

    override suspend fun deleteSample(uuid: String): Unit = withContext(Dispatchers.IO) {
        try {
            val success = bgSampleDao.deleteSample(uuid) > -1
            logger.i(TAG, "deleteSample - uuid=$uuid, success=$success")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to delete sample - uuid=$uuid", e)
        }
    }

    override suspend fun updateMotionMeasurementAnalysis(
        uuid: String,
        dto: MotionMeasurementDto
    ): Unit = withContext(Dispatchers.IO) {
        val id = dto.id
        // deletedAt is the wall-clock time of this call, not a value taken from the DTO.
        val deletedAt = Date().time
        // When the DTO timestamp cannot be converted to UTC millis, the current time is used as
        // lastModified.
        val lastModified = dto.timestamp.toUtcLong() ?: System.currentTimeMillis()
        // A missing params map is stored as an empty map.
        val params = dto.params ?: emptyMap()
        val error = dto.error
        val resultState = dto.resultState
        // The metadata object is serialised to JSON. A null metadata becomes the JSON text null.
        val metadata = Gson().toJson(dto.metadata)
        val summaryUrl = dto.summaryUrl
        // The row is chosen by dto.id. Nothing here catches exceptions, so DAO failures reach the
        // caller.
        motionMeasurementDao.updateMotionMeasurementAnalysis(
            id, lastModified, deletedAt, params, error, resultState, metadata, summaryUrl
        )
    }

    override suspend fun updateMotionMeasurementUploaded(uuid: String, uploadTime: Date): Unit =
        withContext(Dispatchers.IO) {
            // success is derived from the DAO's return value and is only logged.
            val success = motionMeasurementDao.updateUpload(
                uuid,
                uploadTime
            ) > -1
            logger.i(
                TAG,
                "updateLocalMotionMeasurement - uuid=$uuid, success=$success, uploadTime=$uploadTime"
            )
        }

    override suspend fun updateLocalMotionMeasurementMetaData(uuid: String, userInputMetaData: OSTUserInputMetaData): Unit =
        withContext(Dispatchers.IO) {
            userInputMetaData.updateMetaDataOnIo(this@RoomLocalDataSource, uuid)
        }

    override suspend fun deleteMotionMeasurement(uuid: String): Unit = withContext(Dispatchers.IO) {
        // success is true only when at least one row was deleted. An unknown uuid logs false.
        val success = motionMeasurementDao.deleteMotionMeasurement(uuid) > 0
        logger.i(TAG, "deleteMotionMeasurement - uuid=$uuid, success=$success")
    }

    override suspend fun clearLocalMotionMeasurements() {
        motionMeasurementDao.clearAll()
    }

    override suspend fun clearLocalBackgroundData() {
        // The two clears run in sequence. If the first throws, the daily background table is not
        // cleared.
        bgSampleDao.clearAll()
        dailyBackgroundMeasurementDao.clearAll()
    }

    override suspend fun insertDailyBackgroundMeasurements(
        measurements: List<DatabaseDailyBackgroundMeasurement>
    ): Unit = withContext(Dispatchers.IO) {
        try {
            dailyBackgroundMeasurementDao.insertAll(measurements)
            logger.d(TAG, "Inserted ${measurements.size} daily background measurements")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to insert daily background measurements", e)
        }
    }

    /**
     * This is not suspend and has no dispatcher switch, so the query runs on the calling thread.
     */
    override fun getDailyBackgroundMeasurements(): List<DatabaseDailyBackgroundMeasurement> {
        return dailyBackgroundMeasurementDao.getAll()
    }

    /**
     * Null is passed through to the caller as returned by the DAO.
     */
    override suspend fun getMaxDailyBackgroundLastModified(): Long? {
        return dailyBackgroundMeasurementDao.getMaxLastModified()
    }

    override suspend fun clearLocalStepData() {
        stepDataDao.clearAll()
    }

    /**
     * Only DESCENDING reads newest first. EMPTY_ANALYSIS results are left out after the query's
     * limit, so a limit of 10 with 3 empty analyses gives 7.
     */
    private fun OSTTimeRangedDataRequest?.readMotionMeasurementsOnIo(
        dataSource: RoomLocalDataSource
    ): List<OSTMotionMeasurement> {
        val dao = dataSource.motionMeasurementDao
        // A null request reads through dao.getMotionMeasurements() with no range, order or page
        // size.
        val rows = if (this == null) dao.getMotionMeasurements() else {
            // A request without a time-range filter passes null start and end to the DAO.
            val start = ostTimeRangeFilter?.startTime
            val end = ostTimeRangeFilter?.endTime
            // One of four queries is chosen. For example, DESCENDING with activityType set picks
            // the descending by-type query, and ASCENDING or a null order with no activityType
            // falls to the ascending query.
            when {
                ostOrder == OSTOrder.DESCENDING && activityType != null ->
                    dao.getMotionMeasurementsDSCByActivityType(start, end, pageSize, activityType)
                ostOrder == OSTOrder.DESCENDING -> dao.getMotionMeasurementsDSC(start, end, pageSize)
                activityType != null -> dao.getMotionMeasurementsASCByActivityType(start, end, pageSize, activityType)
                else -> dao.getMotionMeasurementsASC(start, end, pageSize)
            }
        }
        // Rows are mapped first and then filtered. The filter runs after the DAO's page size has
        // been applied, so pages can come back short.
        return rows.asDomainModels(dataSource.logger).filter { it.resultState != OSTResultState.EMPTY_ANALYSIS }
    }

    /** A failed insert is logged and swallowed. */
    private suspend fun InappRecordingSession.insertRecordingSessionOnIo(dataSource: RoomLocalDataSource) {
        try {
            // The asDataBaseModel() conversion of the session is inserted, and success is judged
            // from the returned row id.
            val success = dataSource.motionMeasurementDao.insertMotionMeasurement(asDataBaseModel()) > -1L
            // The log records the session's dataPath with the uuid, linking the database row to
            // its recorded data.
            dataSource.logger.d(dataSource.TAG, "insertMotionMeasurement from recordingSession - uuid=$uuid, success=$success, path=$dataPath")
        } catch (e: Exception) {
            dataSource.logger.e(dataSource.TAG, "Failed to insert motionMeasurement - uuid=$uuid", e)
        }
    }

    /** A measurement of an unknown activity type is not stored; a failed insert is logged and swallowed. */
    private suspend fun MotionMeasurementDto.insertMotionMeasurementDtoOnIo(dataSource: RoomLocalDataSource) {
        // A type that toActivityType() cannot map is logged as a warning and skipped before any
        // database work.
        if (type.toActivityType() == null) {
            dataSource.logger.w(dataSource.TAG, "Unknown activity type for motion measurement - uuid=$id, not inserting into database")
            return
        }
        try {
            // The aliased import asMotionMeasurementDatabaseModel resolves to the DTO converter,
            // which keeps it apart from the other asDatabaseModel imported for background samples.
            val success = dataSource.motionMeasurementDao.insertMotionMeasurement(asMotionMeasurementDatabaseModel()) > -1L
            dataSource.logger.d(dataSource.TAG, "insertMotionMeasurement from DTO - uuid=$id, success=$success")
        } catch (e: Exception) {
            dataSource.logger.e(dataSource.TAG, "Failed to insert motionMeasurement - uuid=$id", e)
        }
    }

    /**
     * Fields left null keep their stored values, so this never clears a field. With nothing stored
     * yet, missing tags become an empty list.
     */
    private suspend fun OSTUserInputMetaData.updateMetaDataOnIo(dataSource: RoomLocalDataSource, uuid: String) {
        // This is null both when no row has this uuid and when the row has no metadata. Either way
        // the fresh-metadata branch below is used.
        val existing = dataSource.motionMeasurementDao.getMotionMeasurement(uuid)?.metadata
        // Each input field overrides the stored one only when it is non-null. For example, a
        // stored note "a" with tags [x], updated with note null and tags [y], gives note "a" and
        // tags [y].
        val updated = existing?.copy(
            note = note ?: existing.note,
            tags = tags ?: existing.tags,
            assistiveDevice = assistiveDevice?.value ?: existing.assistiveDevice,
            levelOfAssistance = levelOfAssistance?.value ?: existing.levelOfAssistance,
            walkCourseLength = walkCourseLength ?: existing.walkCourseLength,
        ) ?: OSTMeasurementMetadata(
            note = note,
            tags = tags ?: emptyList(),
            assistiveDevice = assistiveDevice?.value,
            levelOfAssistance = levelOfAssistance?.value,
            walkCourseLength = walkCourseLength,
        )
        // An update that matches no row changes nothing and logs success=false. This method never
        // inserts a new row.
        val success = dataSource.motionMeasurementDao.updateMetadata(uuid, Gson().toJson(updated)) > 0
        dataSource.logger.d(dataSource.TAG, "updateLocalMotionMeasurementMetaData - uuid=$uuid, success=$success")
    }
}
