/*
 * Declares the local storage operations for monitoring data in three groups: walking bouts that
 * carry a sync flag, Bg samples addressed by uuid, and daily background measurements tracked by
 * their lastModified value. The step calls let callers insert bouts, find the ones not yet synced,
 * and flag them as synced one at a time, by a list of timestamps or all at once. They can also
 * query or total bouts over a start and end timestamp window. Most calls are suspend functions,
 * and the step data is also exposed as a Flow.
 */
package co.quaneno.android.core.monitoring.data.local

import co.quaneno.android.core.monitoring.data.domain.BgSample
import co.quaneno.android.core.monitoring.data.domain.DailyStepCount
import co.quaneno.android.core.monitoring.data.domain.HourlyStepCount
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseDailyBackgroundMeasurement
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseWalkingBout
import kotlinx.coroutines.flow.Flow

interface MonitoringLocalDataSource {
    // Steps
    suspend fun insertStepData(stepData: DatabaseWalkingBout)
    suspend fun removeStepData(timeStamp: Long)
    suspend fun updateStepDataSyncState(timeStamp: Long)
    suspend fun getUnSyncedSteps(): List<DatabaseWalkingBout>
    suspend fun markStepsAsSynced(timestamps: List<Long>)
    suspend fun markAllStepsAsSynced()
    suspend fun getStepsData(): Flow<List<DatabaseWalkingBout>>

    suspend fun getStepsInRange(startTime: Long, endTime: Long): List<DatabaseWalkingBout>
    suspend fun getTotalStepsInRange(startTime: Long, endTime: Long): Int
    suspend fun getHourlySteps(startTime: Long, endTime: Long): List<HourlyStepCount>
    suspend fun getDailySteps(startTime: Long, endTime: Long): List<DailyStepCount>
    /**
     * The format string decides how bouts are bucketed into the map's keys.
     */
    suspend fun getWalkingBoutsGroupedByDayInRange(
        startTime: Long,
        endTime: Long,
        format: String
    ): Map<String, List<DatabaseWalkingBout>>
    suspend fun deleteOldStepData(beforeTimestamp: Long)
    suspend fun clearLocalStepData()

    // Background Bg Samples
    suspend fun getSample(uuid: String): BgSample?
    suspend fun insertBgSample(sample: BgSample)
    suspend fun getRawBgSamples(): List<BgSample>
    suspend fun deleteSample(uuid: String)
    suspend fun clearLocalBackgroundData()

    // Daily Background Measurements
    suspend fun insertDailyBackgroundMeasurements(measurements: List<DatabaseDailyBackgroundMeasurement>)
    /**
     * This is the only member that is not suspend, so it runs synchronously on the thread that
     * calls it.
     */
    fun getDailyBackgroundMeasurements(): List<DatabaseDailyBackgroundMeasurement>
    suspend fun getMaxDailyBackgroundLastModified(): Long?
}
