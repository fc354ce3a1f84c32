/*
 * Declares the local storage operations for three groups of data: walking bouts with step counts
 * and a sync flag, motion measurements with upload and analysis state, and background samples and
 * records. Callers insert rows, query them by time range, uuid or sync state, mark them synced or
 * uploaded, and delete or clear them. Every call is a suspend function, so it must run inside a
 * coroutine. Walking bouts are addressed by timestamp, while measurements and samples are
 * addressed by uuid.
 */
package co.quaneno.android.core.internal.data.datasources.local

import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.domain.DailyStepCount
import co.quaneno.android.core.internal.data.domain.HourlyStepCount
import java.util.Date
import kotlinx.coroutines.flow.Flow

internal interface LocalDataSource {
    suspend fun insertStepData(stepData: DatabaseWalkingBout)

    suspend fun removeStepData(timeStamp: Long)

    /**
     * Picks out the bout by its timestamp, the same key that removeStepData uses.
     */
    suspend fun updateStepDataSyncState(timeStamp: Long)

    suspend fun getUnSyncedSteps(): List<DatabaseWalkingBout>

    /**
     * Takes a list of bout timestamps, so one call can change several rows.
     */
    suspend fun markStepsAsSynced(timestamps: List<Long>)
    
    suspend fun markAllStepsAsSynced()

    /**
     * Returns a Flow of lists rather than a single list, for callers that collect bouts over time.
     */
    suspend fun getStepsData(): Flow<List<DatabaseWalkingBout>>
    suspend fun getStepsInRange(startTime: Long, endTime: Long): List<DatabaseWalkingBout>
    suspend fun getTotalStepsInRange(startTime: Long, endTime: Long): Int
    suspend fun getHourlySteps(startTime: Long, endTime: Long): List<HourlyStepCount>
    suspend fun getDailySteps(startTime: Long, endTime: Long): List<DailyStepCount>
    /**
     * Gets walking bouts grouped by day within the specified time range
     * @param startTime Start timestamp in milliseconds
     * @param endTime End timestamp in milliseconds
     * @param format Format used for the day grouping
     * @return Map where key is the date string and value is list of walking bouts for that day
     */
    suspend fun getWalkingBoutsGroupedByDayInRange(
        startTime: Long, 
        endTime: Long, 
        format: String
    ): Map<String, List<DatabaseWalkingBout>>
    suspend fun deleteOldStepData(beforeTimestamp: Long)

    /**
     * The request is nullable, so an implementation must decide what a null request selects.
     */
    suspend fun readMotionMeasurements(request: TimeRangedDataRequest?): List<OSTMotionMeasurement>

    /**
     * This overload stores a recorded session, and the next one stores a DTO from the remote
     * models package.
     */
    suspend fun insertMotionMeasurement(recordingSession: OSTRecordingSession)
    suspend fun insertMotionMeasurement(motionMeasurement: MotionMeasurementDto)

    /**
     * The nullable return covers a uuid that has no stored measurement.
     */
    suspend fun getMotionMeasurement(uuid: String): OSTMotionMeasurement?
    suspend fun getPendingUploads(): List<OSTMotionMeasurement>

    suspend fun getSample(uuid: String): BgSample?
    suspend fun insertBackgroundRecord(sample: OSTBackgroundRecord)
    suspend fun insertBgSample(sample: BgSample)
    /**
     * This is the Flow form of getRawBgSamples, which returns a single list.
     */
    suspend fun getRawBgSamplesFlow(): Flow<List<BgSample>>
    suspend fun getRawBgSamples(): List<BgSample>
    /**
     * Like readMotionMeasurements, it accepts a null request.
     */
    suspend fun getBackgroundRecords(request: AggregatedTimedDataRequest?): List<OSTBackgroundRecord>

    suspend fun deleteSample(uuid: String)
    suspend fun updateMotionMeasurementUploaded(uuid: String, uploadTime: Date)
    /**
     * Copies analysis data from the DTO onto the stored measurement with this uuid.
     */
    suspend fun updateMotionMeasurementAnalysis(uuid: String, dto: MotionMeasurementDto)
    suspend fun updateLocalMotionMeasurementMetaData(uuid: String, userInputMetaData: OSTUserInputMetaData)
    suspend fun deleteMotionMeasurement(uuid: String)

    /**
     * Each clear call covers one of the three data groups, so wiping all local data takes all
     * three calls.
     */
    suspend fun clearLocalMotionMeasurements()
    suspend fun clearLocalBackgroundData()
    suspend fun clearLocalStepData()
}
