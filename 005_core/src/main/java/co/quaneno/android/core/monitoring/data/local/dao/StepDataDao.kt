/*
 * Room DAO over the step_data table of walking bouts, where the timestamp column serves as each
 * bout's handle for sync updates and deletions. Bouts are stored with whatever synced value the
 * caller supplies. The update queries set synced to 1 for one bout, for a list of timestamps or
 * for every unsynced row, and getUnsyncedSteps returns the rows still at 0. Range reads, totals
 * and the hourly and daily sums all filter on an inclusive timestamp window, and the grouping
 * helper builds on the row query getWalkingBoutsWithDay.
 */
package co.quaneno.android.core.monitoring.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import co.quaneno.android.core.monitoring.data.domain.DailyStepCount
import co.quaneno.android.core.monitoring.data.domain.HourlyStepCount
import co.quaneno.android.core.monitoring.data.local.entities.DatabaseWalkingBout
import co.quaneno.android.core.monitoring.data.local.entities.WalkingBoutWithDay
import kotlinx.coroutines.flow.Flow

@Dao
interface StepDataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStepData(stepData: DatabaseWalkingBout): Long

    @Query("UPDATE step_data SET synced = 1 WHERE timestamp = :timeStamp")
    suspend fun updateSyncState(timeStamp: Long): Int

    @Query("SELECT * FROM step_data WHERE synced = 0")
    suspend fun getUnsyncedSteps(): List<DatabaseWalkingBout>

    @Query("UPDATE step_data SET synced = 1 WHERE timestamp IN (:timestamps)")
    suspend fun markStepsAsSynced(timestamps: List<Long>): Int

    @Query("UPDATE step_data SET synced = 1 WHERE synced = 0")
    suspend fun markAllStepsAsSynced(): Int

    @Query("SELECT * FROM step_data")
    fun getStepsData(): Flow<List<DatabaseWalkingBout>>

    /**
     * BETWEEN includes both ends, so a bout stamped exactly at endTime is returned.
     */
    @Query("SELECT * FROM step_data WHERE timestamp BETWEEN :startTime AND :endTime ORDER BY timestamp ASC")
    suspend fun getStepsInRange(startTime: Long, endTime: Long): List<DatabaseWalkingBout>

    @Query("SELECT SUM(steps) FROM step_data WHERE timestamp BETWEEN :startTime AND :endTime")
    suspend fun getTotalStepsInRange(startTime: Long, endTime: Long): Int

    /**
     * Timestamps are in milliseconds, so dividing by 1000 gives epoch seconds, which are shifted
     * to local time before strftime builds the bucket label. With the default format, bouts at
     * 10:05 and 10:40 local time share the 10:00 bucket and their steps are summed.
     */
    @Query("""
        SELECT strftime(:format, datetime(timestamp / 1000, 'unixepoch', 'localtime')) AS hour, SUM(steps) AS totalSteps
        FROM step_data
        WHERE timestamp BETWEEN :startTime AND :endTime
        GROUP BY hour
        ORDER BY hour ASC
    """)
    suspend fun getHourlySteps(startTime: Long, endTime: Long, format: String = "%Y-%m-%d %H:00"): List<HourlyStepCount>

    @Query("""
        SELECT strftime(:format, datetime(timestamp / 1000, 'unixepoch', 'localtime')) AS day, SUM(steps) AS totalSteps
        FROM step_data
        WHERE timestamp BETWEEN :startTime AND :endTime
        GROUP BY day
        ORDER BY day ASC
    """)
    suspend fun getDailySteps(startTime: Long, endTime: Long, format: String = "%Y-%m-%d"): List<DailyStepCount>

    @Query("""
    SELECT
        COALESCE(strftime(:format, datetime(timestamp / 1000, 'unixepoch', 'localtime')), '') AS day,
        timestamp,
        duration,
        steps,
        synced
    FROM step_data
    WHERE timestamp BETWEEN :startTime AND :endTime
    ORDER BY timestamp DESC
    """)
    suspend fun getWalkingBoutsWithDay(
        startTime: Long,
        endTime: Long,
        format: String = "%Y-%m-%d"
    ): List<WalkingBoutWithDay>

    @Transaction
    suspend fun getWalkingBoutsGroupedByDay(
        startTime: Long = 0,
        endTime: Long = Long.MAX_VALUE,
        format: String = "%Y-%m-%d"
    ): Map<String, List<DatabaseWalkingBout>> {
        // Rows arrive newest first and groupBy keeps encounter order, so the days in the map run
        // newest first and each day's bouts stay newest first. The day label is dropped when the
        // rows are copied back into DatabaseWalkingBout.
        val boutsWithDay = getWalkingBoutsWithDay(startTime, endTime, format)
        return boutsWithDay
            .groupBy { it.day }
            .mapValues { (_, bouts) -> bouts.map { DatabaseWalkingBout(it.timestamp, it.duration, it.steps, it.synced) } }
    }

    /**
     * The strict less-than keeps a bout stamped exactly at the cutoff.
     */
    @Query("DELETE FROM step_data WHERE timestamp < :timestamp")
    suspend fun deleteOldStepData(timestamp: Long)

    @Query("DELETE FROM step_data WHERE timestamp == :timestamp")
    suspend fun removeStepData(timestamp: Long)

    @Query("DELETE FROM step_data")
    suspend fun clearAll()
}
