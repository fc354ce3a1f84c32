/*
 * Room DAO for step_data walking bouts, which the update and delete queries address by millisecond
 * timestamp. Syncing takes two steps: getUnsyncedSteps reads rows with synced 0, then
 * markStepsAsSynced or updateSyncState flips them to 1 by timestamp. The aggregate queries bucket
 * rows by a strftime pattern applied to local time. getWalkingBoutsGroupedByDay builds a per-day
 * map on top of getWalkingBoutsWithDay.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout
import co.quaneno.android.core.internal.data.datasources.local.room.entities.WalkingBoutWithDay
import co.quaneno.android.core.internal.data.domain.DailyStepCount
import co.quaneno.android.core.internal.data.domain.HourlyStepCount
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
     * BETWEEN includes both endpoints, here and in the range queries below.
     */
    @Query("SELECT * FROM step_data WHERE timestamp BETWEEN :startTime AND :endTime ORDER BY timestamp ASC")
    suspend fun getStepsInRange(startTime: Long, endTime: Long): List<DatabaseWalkingBout>

    @Query("SELECT SUM(steps) FROM step_data WHERE timestamp BETWEEN :startTime AND :endTime")
    suspend fun getTotalStepsInRange(startTime: Long, endTime: Long): Int

    /**
     * The timestamp is divided by 1000 to get seconds, shifted to device local time and formatted
     * by :format. Rows that share the resulting string are summed, so the pattern sets the bucket
     * size. With the default pattern, bouts at 09:15 and 09:45 both land in the 09:00 bucket, and
     * the year-first, zero-padded keys sort chronologically as text.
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

    /**
     * ✅ Fetch walking bouts filtered by date range and format the date using :format.
     */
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
    /**
     * COALESCE turns a NULL strftime result into an empty day string, so the day key is never
     * null.
     */
    suspend fun getWalkingBoutsWithDay(
        startTime: Long,
        endTime: Long,
        format: String = "%Y-%m-%d"
    ): List<WalkingBoutWithDay>

    /**
     * ✅ Group walking bouts by day, keeping the newest-first order of getWalkingBoutsWithDay
     */
    @Transaction
    suspend fun getWalkingBoutsGroupedByDay(
        startTime: Long = 0L,
        endTime: Long = Long.MAX_VALUE,
        format: String = "%Y-%m-%d"
    ): Map<String, List<DatabaseWalkingBout>> {
        // groupBy keeps the order in which keys first appear and the order within each group, so
        // both days and bouts stay newest-first. The default bounds cover every row.
        return getWalkingBoutsWithDay(startTime, endTime, format)
            .groupBy { it.day }
            .mapValues { entry ->
                entry.value.map {
                    DatabaseWalkingBout(
                        timestamp = it.timestamp,
                        duration = it.duration,
                        steps = it.steps,
                        synced = it.synced
                    )
                }
            }
    }

    /**
     * The cutoff is exclusive: a bout stamped exactly at timestamp is kept.
     */
    @Query("DELETE FROM step_data WHERE timestamp < :timestamp")
    suspend fun deleteOldStepData(timestamp: Long)
    @Query("DELETE FROM step_data WHERE timestamp == :timestamp")
    suspend fun removeStepData(timestamp: Long)
    @Query("DELETE FROM step_data")
    suspend fun clearAll()

}
