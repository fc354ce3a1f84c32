/*
 * Adapts a set of Room DAOs to the local data source contract for step data, motion measurements,
 * raw and analyzed background samples and daily background summaries. Almost every method forwards
 * to one DAO call, and most run it inside withContext(Dispatchers.IO). Reads convert entities with
 * asDomainModel and writes convert domain objects with asDatabaseModel. Some writes catch
 * exceptions and log them under TAG instead of rethrowing, while others let the DAO's exception
 * reach the caller. Reading background records and inserting motion measurements are handed to
 * helper functions that receive this instance, which is why some DAOs and the logger are internal
 * rather than private.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyzedBgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.BgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.StepDataDao
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.domain.DailyStepCount
import co.quaneno.android.core.internal.data.domain.HourlyStepCount
import co.quaneno.android.core.internal.data.domain.asDatabaseModel
import co.quaneno.android.core.internal.data.domain.asDomainModel
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.utils.toUtcLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.Date

/**
 * Room implementation of [LocalDataSource].
 *
 * Persists all local data using Room database, including:
 * - **Step data**: Walking bouts and step counts ([StepDataDao], [DatabaseWalkingBout])
 * - **Motion measurements**: Raw sensor data and analysis results ([MotionMeasurementDao])
 * - **Background processing**: Raw and analyzed background sensor samples ([BgSampleDao], [AnalyzedBgSampleDao])
 * - **Daily summaries**: Pre-computed daily background measurements ([DailyBackgroundMeasurementDao])
 *
 * Most `suspend` functions dispatch to [Dispatchers.IO].
 *
 * @property stepDataDao DAO for step data operations
 * @property bgSampleDao DAO for raw background sensor samples
 * @property analyzedBgSampleDao DAO for analyzed background records
 * @property motionMeasurementDao DAO for motion measurements and analysis results
 * @property dailyBackgroundMeasurementDao DAO for daily background measurement summaries
 * @property logger Internal logger handler (use [TAG] for log filtering)
 */
internal class RoomLocalDataSource(
    private val stepDataDao: StepDataDao,
    private val bgSampleDao: BgSampleDao,
    internal val analyzedBgSampleDao: AnalyzedBgSampleDao,
    internal val motionMeasurementDao: MotionMeasurementDao,
    private val dailyBackgroundMeasurementDao: DailyBackgroundMeasurementDao,
    internal val logger: OSTLogHandler
) : LocalDataSource, OSTCoreKoinComponent {
    /**
     * simpleName is nullable in Kotlin reflection, for example for anonymous classes, so a fixed
     * string keeps TAG non-null.
     */
    internal val TAG = RoomLocalDataSource::class.simpleName ?: "RoomLocalDataSource"

    // oBless Step-Data
    override suspend fun insertStepData(stepData: DatabaseWalkingBout) = withContext(Dispatchers.IO) {
        // The error is logged and not rethrown, so the caller gets Unit whether or not the row was
        // written.
        try {
            val id = stepDataDao.insertStepData(stepData)

            logger.d(TAG, "Inserted StepData - id=$id, timestamp=${stepData.timestamp}, steps=${stepData.steps}")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to insert StepData - timestamp=${stepData.timestamp}", e)
        }
    }

    /**
     * There is no try/catch and no dispatcher switch here, so a DAO exception reaches the caller
     * and the call runs in the caller's coroutine context.
     */
    override suspend fun removeStepData(timeStamp: Long) {
        stepDataDao.removeStepData(timeStamp)
    }

    override suspend fun updateStepDataSyncState(timeStamp: Long) = withContext(Dispatchers.IO) {
        try {
            val result = stepDataDao.updateSyncState(timeStamp)
            // Any count above zero is reported as success. A zero count, meaning no row matched
            // the timestamp, is only logged as false and is not raised.
            val success = result > 0

            logger.d(TAG, "Updated StepData sync state - timestamp=$timeStamp, success=$success")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to update StepData sync state - timestamp=$timeStamp", e)
        }
    }

    /**
     * Entities are returned as the DAO gives them, without conversion to a domain model.
     */
    override suspend fun getUnSyncedSteps(): List<DatabaseWalkingBout> = withContext(Dispatchers.IO) {
        return@withContext stepDataDao.getUnsyncedSteps()
    }

    override suspend fun markStepsAsSynced(timestamps: List<Long>) = withContext(Dispatchers.IO) {
        try {
            // The whole list goes to the DAO in one call. Success only means that at least one row
            // changed, not that every timestamp matched.
            val result = stepDataDao.markStepsAsSynced(timestamps)
            val success = result > 0

            logger.d(TAG, "Mark StepData sync state: success=$success")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to mark StepData sync state", e)
        }
    }

    override suspend fun markAllStepsAsSynced() = withContext(Dispatchers.IO) {
        try {
            val result = stepDataDao.markAllStepsAsSynced()
            val success = result > 0

            logger.d(TAG, "Mark all StepData sync state: success=$success")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to mark all StepData sync state", e)
        }
    }

    /**
     * withContext covers only obtaining the Flow. Its emissions are produced in the context of
     * whoever collects it.
     */
    override suspend fun getStepsData(): Flow<List<DatabaseWalkingBout>> = withContext(Dispatchers.IO) {
        return@withContext stepDataDao.getStepsData()
    }

    override suspend fun getStepsInRange(startTime: Long, endTime: Long): List<DatabaseWalkingBout> = withContext(Dispatchers.IO) {
        return@withContext stepDataDao.getStepsInRange(startTime, endTime)
    }

    override suspend fun getTotalStepsInRange(startTime: Long, endTime: Long): Int =  withContext(Dispatchers.IO) {
        // The DAO can return null, for example when no bouts fall in the range, and that null is
        // mapped to 0 so callers always get a number.
        return@withContext stepDataDao.getTotalStepsInRange(startTime, endTime) ?: 0
    }

    override suspend fun getHourlySteps(
        startTime: Long,
        endTime: Long
    ): List<HourlyStepCount> = withContext(Dispatchers.IO) {
       return@withContext stepDataDao.getHourlySteps(startTime, endTime)
    }

    override suspend fun getDailySteps(
        startTime: Long,
        endTime: Long
    ): List<DailyStepCount> = withContext(Dispatchers.IO) {
        return@withContext stepDataDao.getDailySteps(startTime, endTime)
    }

    override suspend fun getWalkingBoutsGroupedByDayInRange(
        startTime: Long,
        endTime: Long,
        format: String
    ): Map<String, List<DatabaseWalkingBout>> = withContext(Dispatchers.IO) {
        // The format string is forwarded unchanged, and the DAO decides how it shapes the grouping
        // keys.
        return@withContext stepDataDao.getWalkingBoutsGroupedByDay(startTime, endTime, format)
    }

    override suspend fun deleteOldStepData(beforeTimestamp: Long) = withContext(Dispatchers.IO) {
        try {
            // Failures are logged with the cutoff timestamp and swallowed, so old rows can remain
            // without the caller knowing.
            stepDataDao.deleteOldStepData(beforeTimestamp)

            logger.d(TAG, "Deleted old StepData before timestamp=$beforeTimestamp")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to delete old StepData before timestamp=$beforeTimestamp", e)
        }
    }

    // oRec

    override suspend fun getPendingUploads(): List<OSTMotionMeasurement> = withContext(Dispatchers.IO) {
        // mapNotNull drops each measurement whose conversion returns null, so the result can be
        // shorter than the number of pending rows.
        return@withContext motionMeasurementDao.getPendingUploads().mapNotNull { measurement ->
            measurement.asDomainModel(logger)
        }
    }

    override suspend fun getSample(uuid: String): BgSample = withContext(Dispatchers.IO) {
        // There is no null check or catch, so a lookup or conversion failure propagates to the
        // caller.
        return@withContext bgSampleDao.getSample(uuid).asDomainModel()
    }

    override suspend fun getRawBgSamplesFlow(): Flow<List<BgSample>> = withContext(Dispatchers.IO) {
        // The conversion runs on every emission, so each new list from the DAO is mapped again in
        // full.
        return@withContext bgSampleDao.getSamplesFlow().map { samples ->
            samples.map { it.asDomainModel() }
        }
    }

    override suspend fun getRawBgSamples(): List<BgSample> = withContext(Dispatchers.IO) {
        return@withContext bgSampleDao.getSamples().map { it.asDomainModel() }
    }

    // common
    override suspend fun getBackgroundRecords(
        request: AggregatedTimedDataRequest?
    ): List<OSTBackgroundRecord> = withContext(Dispatchers.IO) {
        // A null request is passed through as is, and the helper decides what range null means.
        fetchBackgroundRecords(request, this@RoomLocalDataSource)
    }

    override suspend fun readMotionMeasurements(
        request: TimeRangedDataRequest?
    ): List<OSTMotionMeasurement> = withContext(Dispatchers.IO) {
        return@withContext readMotionMeasurements(request, this@RoomLocalDataSource)
    }

    override suspend fun insertMotionMeasurement(
        recordingSession: OSTRecordingSession
    ) = withContext(Dispatchers.IO) {
        // The session-to-entity conversion and the DAO write happen in the helper, which uses this
        // instance's DAOs and logger.
        insertMotionMeasurementFromSession(recordingSession, this@RoomLocalDataSource)
    }

    override suspend fun insertMotionMeasurement(motionMeasurement: MotionMeasurementDto) = withContext(
        Dispatchers.IO
    ) {
        // Same path as the session overload, but the helper starts from a remote DTO.
        insertMotionMeasurementFromDto(motionMeasurement, this@RoomLocalDataSource)
    }

    override suspend fun insertBgSample(sample: BgSample) = withContext(Dispatchers.IO) {
        try {
            // IllegalStateException is caught before the general Exception so that a
            // closed-connection failure gets its own log message. Either way the sample is lost
            // and nothing is rethrown.
            bgSampleDao.insertSample(sample.asDatabaseModel())
        } catch (e: IllegalStateException) {
            logger.e(TAG,"Failed to insert BG sample: DB connection is closed.", e)
        } catch (e: Exception) {
            logger.e(TAG,"Failed to insert BG sample due to an unexpected error.", e)
        }
    }

    override suspend fun insertBackgroundRecord(sample: OSTBackgroundRecord) = withContext(Dispatchers.IO) {
        // Unlike the raw-sample insert, this write has no catch, so failures propagate.
        analyzedBgSampleDao.insertSample(sample.asDatabaseModel())
    }

    override suspend fun getMotionMeasurement(uuid: String): OSTMotionMeasurement? = withContext(Dispatchers.IO) {
        // A missing row yields null through the safe call. A row that the conversion rejects also
        // gives null, because asDomainModel is the last step.
        return@withContext motionMeasurementDao.getMotionMeasurement(uuid)?.asDomainModel(logger)
    }

    override suspend fun deleteSample(uuid: String) = withContext(Dispatchers.IO) {
        try {
            val deletedIds = bgSampleDao.deleteSample(uuid)
            val success = deletedIds > -1

            logger.i(TAG, "deleteSample - uuid=$uuid, success=$success")
        } catch(e: Exception) {
            logger.e(TAG, "Failed to delete sample - uuid=$uuid", e)
        }
    }

    override suspend fun updateMotionMeasurementAnalysis(uuid: String, dto: MotionMeasurementDto) = withContext(Dispatchers.IO) {
        // Values are derived here before the DAO call. uploadTime comes from the DTO timestamp
        // converted to UTC millis, or the current time if the timestamp is absent. analysisTime is
        // always now, and null params become an empty map.
        motionMeasurementDao.updateMotionMeasurementAnalysis(
            id = dto.id,
            uploadTime = dto.timestamp?.toUtcLong() ?: System.currentTimeMillis(),
            analysisTime = Date().time,
            params = dto.params ?: emptyMap(),
            error = dto.error,
            resultState = dto.resultState
        )
    }

    override suspend fun updateMotionMeasurementUploaded(uuid: String, uploadTime: Date) = withContext(Dispatchers.IO) {
        val result = motionMeasurementDao.updateUpload(uuid, uploadTime)
        val success = result > -1

        // The upload time is logged next to the uuid so that a failed update can be traced to a
        // specific measurement.
        logger.i(TAG, "updateLocalMotionMeasurement - uuid=$uuid, success=$success, uploadTime=$uploadTime")
    }

    override suspend fun updateLocalMotionMeasurementMetaData(
        uuid: String,
        userInputMetaData: OSTUserInputMetaData
    ) = withContext(Dispatchers.IO) {
        updateLocalMotionMeasurementMetaDataBlock(uuid, userInputMetaData)
    }

    override suspend fun deleteMotionMeasurement(uuid: String) = withContext(Dispatchers.IO) {
        // success is true only when the DAO reports more than zero deleted rows. An unknown uuid
        // is logged as false rather than raised.
        val result = motionMeasurementDao.deleteMotionMeasurement(uuid)
        val success = result > 0

        logger.i(TAG, "deleteMotionMeasurement - uuid=$uuid, success=$success")
    }

    override suspend fun clearLocalMotionMeasurements() {
        // The call is forwarded directly, with no IO switch and no catch.
        return motionMeasurementDao.clearAll()
    }

    override suspend fun clearLocalBackgroundData() {
        // The three clears run one after another with no surrounding transaction here, so an
        // exception midway leaves the later tables uncleared.
        bgSampleDao.clearAll()
        analyzedBgSampleDao.clearAll()
        dailyBackgroundMeasurementDao.clearAll()
    }

    override suspend fun insertDailyBackgroundMeasurements(measurements: List<DatabaseDailyBackgroundMeasurement>) = withContext(Dispatchers.IO) {
        try {
            // All measurements go to the DAO in one call. On failure the exception is logged and
            // swallowed, and the logged count covers only the success path.
            dailyBackgroundMeasurementDao.insertAll(measurements)

            logger.d(TAG, "Inserted ${measurements.size} daily background measurements")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to insert daily background measurements", e)
        }
    }

    /**
     * This function is not suspend, so the DAO query runs on whatever thread calls it.
     */
    override fun getDailyBackgroundMeasurements(): List<DatabaseDailyBackgroundMeasurement> {
        return dailyBackgroundMeasurementDao.getAll()
    }

    override suspend fun clearLocalStepData() {
        // The DAO clear is called in the caller's context, and any exception propagates.
        stepDataDao.clearAll()
    }
}
