package co.quaneno.android.core.internal.data.datasources.local

import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.domain.DailyStepCount
import co.quaneno.android.core.internal.data.domain.HourlyStepCount
import java.util.Date
import kotlinx.coroutines.flow.Flow

/**
 * Internal storage interface for step data and background metrics.
 *
 * This interface defines the contract for local persistence operations.
 */
interface LocalDataSource {
    /**
     * Stores a new step data record in the local database.
     *
     * @param stepData The step data to store
     */
    suspend fun insertStepData(stepData: DatabaseWalkingBout)

    /**
     * Removes a step data record with the specified timeStamp.
     *
     * @param timeStamp The timestamp identifier for the record to remove
     */
    suspend fun removeStepData(timeStamp: Long)

    /**
     * Updates the synchronization state of step data to indicate it has been synced.
     *
     * @param timeStamp The timestamp identifier for the record to update
     */
    suspend fun updateStepDataSyncState(timeStamp: Long)

    /**
     * Retrieves all step data records that haven't been synced yet.
     *
     * @return List of step data records pending synchronization
     */
    suspend fun getUnSyncedSteps(): List<DatabaseWalkingBout>

    /**
     * Marks step records as synced by their timestamps.
     *
     * @param timestamps List of timestamp identifiers to mark as synced
     */
    suspend fun markStepsAsSynced(timestamps: List<Long>)

    /**
     * Marks all step records as synced.
     */
    suspend fun markAllStepsAsSynced()

    /**
     * Retrieves the step data records.
     *
     * @return Flow of step data record lists
     */
    suspend fun getStepsData(): Flow<List<DatabaseWalkingBout>>

    /**
     * Retrieves step data records within a time range.
     *
     * @param startTime Start time
     * @param endTime End time
     * @return List of step data records in the specified range
     */
    suspend fun getStepsInRange(startTime: Long, endTime: Long): List<DatabaseWalkingBout>

    /**
     * Gets the total step count within a time range.
     *
     * @param startTime Start time
     * @param endTime End time
     * @return Total step count in the specified range
     */
    suspend fun getTotalStepsInRange(startTime: Long, endTime: Long): Int

    /**
     * Returns step totals grouped by hour for the range startTime to endTime. Both bounds are
     * plain Long values, so pass them in the same form as getStepsInRange and
     * getTotalStepsInRange.
     */
    suspend fun getHourlySteps(startTime: Long, endTime: Long): List<HourlyStepCount>

    /**
     * Same range convention as getHourlySteps, but totals are grouped per day into DailyStepCount
     * instead of per hour.
     */
    suspend fun getDailySteps(startTime: Long, endTime: Long): List<DailyStepCount>

    /**
     * Retrieves walking bouts within [startTime, endTime], grouped by day.
     *
     * The returned map is keyed by the day, formatted with [format].
     */
    suspend fun getWalkingBoutsGroupedByDayInRange(
        startTime: Long,
        endTime: Long,
        format: String
    ): Map<String, List<DatabaseWalkingBout>>

    /**
     * Deletes old step data records before the specified timestamp.
     *
     * @param beforeTimestamp Timestamp threshold for deletion
     */
    suspend fun deleteOldStepData(beforeTimestamp: Long)

    /**
     * Reads motion measurements within an optional time range.
     *
     * @param request Time-bounded filter; use [co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest] or null.
     * @return List of motion measurements matching the criteria.
     */
    suspend fun readMotionMeasurements(request: TimeRangedDataRequest?): List<OSTMotionMeasurement>

    /**
     * Persists a prepared recording session as a motion measurement record.
     *
     * @param recordingSession The session payload to persist.
     */
    suspend fun insertMotionMeasurement(recordingSession: OSTRecordingSession)

    /**
     * Overload that persists a measurement already in DTO form, the same type
     * updateMotionMeasurementAnalysis takes, rather than a locally recorded OSTRecordingSession.
     * Kotlin picks the overload from the argument's static type.
     */
    suspend fun insertMotionMeasurement(motionMeasurement: MotionMeasurementDto)

    /**
     * Loads a motion measurement by its identifier.
     *
     * @param uuid Unique identifier for the motion measurement.
     * @return The motion measurement.
     */
    suspend fun getMotionMeasurement(uuid: String): OSTMotionMeasurement?

    /**
     * Retrieves motion sessions that are pending upload.
     *
     * @return List of pending motion measurements.
     */
    suspend fun getPendingUploads(): List<OSTMotionMeasurement>

    /**
     * Fetches a single background sample by UUID.
     *
     * @param uuid Identifier of the sample to retrieve.
     * @return The background sample.
     */
    suspend fun getSample(uuid: String): BgSample

    /**
     * Inserts a background record value.
     *
     * @param sample The background record to insert
     */
    suspend fun insertBackgroundRecord(
        sample: OSTBackgroundRecord
    )

    /**
     * Stores a domain BgSample directly, unlike insertBackgroundRecord, which takes the public
     * OSTBackgroundRecord type. getSample and deleteSample address these samples by uuid.
     */
    suspend fun insertBgSample(
        sample: BgSample
    )

    /**
     * Flow form of getRawBgSamples for callers that need the list again when it changes. The
     * function itself is suspend, so it must be called from a coroutine even though the Flow is
     * collected later.
     */
    suspend fun getRawBgSamplesFlow(): Flow<List<BgSample>>
    /**
     * One-shot snapshot of the same samples as getRawBgSamplesFlow; the returned list does not
     * follow later inserts or deletes.
     */
    suspend fun getRawBgSamples(): List<BgSample>
    /**
     * Retrieves background records within a time range with optional filtering.
     *
     * @param request Aggregated data request with optional time range and valueType filter. When null, returns all records.
     * @return Records within the requested range.
     */
    suspend fun getBackgroundRecords(request: AggregatedTimedDataRequest?): List<OSTBackgroundRecord>

    /**
     * Removes a background sample from local storage.
     *
     * @param uuid Identifier of the sample to delete.
     */
    suspend fun deleteSample(uuid: String)

    /**
     * Marks the specified motion session as uploaded.
     *
     * @param uuid Identifier of the session that has been uploaded.
     * @param uploadTime Instant the upload occurred.
     */
    suspend fun updateMotionMeasurementUploaded(uuid: String, uploadTime: Date)

    /**
     * Updates the analysis payloads for a motion measurement record.
     *
     * @param uuid Identifier of the measurement.
     * @param dto MotionMeasurementDto containing the analysis payloads to apply.
     */
    suspend fun updateMotionMeasurementAnalysis(
        uuid: String,
        dto: MotionMeasurementDto,
    )

    /**
     * Updates locally persisted metadata fields for a motion measurement record.
     *
     * @param uuid Identifier of the measurement.
     * @param userInputMetaData Metadata to apply locally.
     */
    suspend fun updateLocalMotionMeasurementMetaData(
        uuid: String,
        userInputMetaData: OSTUserInputMetaData
    )

    /**
     * Removes a motion measurement record.
     *
     * @param uuid Identifier of the measurement to delete.
     */
    suspend fun deleteMotionMeasurement(uuid: String)


    /**
     * Clears all motion measurements.
     */
    suspend fun clearLocalMotionMeasurements()

    /**
     * Clears all background data.
     */
    suspend fun clearLocalBackgroundData()

    /**
     * Clears all step data records.
     */
    suspend fun clearLocalStepData()

    /**
     * Inserts a list of daily background measurements.
     *
     * @param measurements List of daily background measurements to insert
     */
    suspend fun insertDailyBackgroundMeasurements(measurements: List<DatabaseDailyBackgroundMeasurement>)

    /**
     * Retrieves daily background measurements from the database.
     *
     * @return List of daily background measurements
     */
    fun getDailyBackgroundMeasurements(): List<DatabaseDailyBackgroundMeasurement>
}
