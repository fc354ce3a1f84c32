/*
 * Declares the Room queries for the motion_measurement table: inserts that replace rows sharing an
 * id, deletes, lookups by id, time-windowed listings, and the updates that record upload and
 * analysis results. Map, date and error arguments pass through the converters to become JSON text
 * or epoch milliseconds, while metadata is passed in as already-serialized JSON. Functions without
 * suspend run on the calling thread, and Room rejects them on the main thread unless the database
 * allows it. getWalkByDate returns a Flow that emits again whenever the table changes and, unlike
 * the windowed queries, includes both bound timestamps.
 */
package co.quaneno.android.core.common.data.datasources.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import co.quaneno.android.core.common.data.datasources.local.room.entities.DataBaseMotionMeasurement
import co.quaneno.android.core.motionLab.ServerError

import java.util.Date

import kotlinx.coroutines.flow.Flow

@Dao
interface MotionMeasurementDao {
    /**
     * REPLACE deletes any row with the same id before inserting, and the returned Long is the
     * SQLite row id of the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMotionMeasurement(walk: DataBaseMotionMeasurement): Long

    /**
     * Returns the number of rows deleted, which is 0 when no row has that id.
     */
    @Query("DELETE FROM motion_measurement WHERE id = :uuid")
    fun deleteMotionMeasurement(uuid: String): Int

    @Query("DELETE FROM motion_measurement")
    suspend fun clearAll()

    @Query("SELECT * FROM motion_measurement ORDER BY timestamp")
    fun getMotionMeasurements(): List<DataBaseMotionMeasurement>

    /**
     * Each null argument disables its filter, and the window is half-open, so startTime 1000 and
     * endTime 2000 keep a row at 1000 but drop one at 2000. A null limit becomes the table's row
     * count, which never cuts off a result.
     */
    @Query(
        """
        SELECT * FROM motion_measurement 
        WHERE (:startTime IS NULL OR timestamp >= :startTime) 
        AND (:endTime IS NULL OR timestamp < :endTime) 
        ORDER BY timestamp ASC
        LIMIT CASE WHEN :limit IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE :limit END
    """
    )
    fun getMotionMeasurementsASC(startTime: Long?, endTime: Long?, limit: Int?): List<DataBaseMotionMeasurement>

    @Query(
        """
        SELECT * FROM motion_measurement 
        WHERE (:startTime IS NULL OR timestamp >= :startTime) 
        AND (:endTime IS NULL OR timestamp < :endTime)
        ORDER BY timestamp DESC
        LIMIT CASE WHEN :limit IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE :limit END
    """
    )
    fun getMotionMeasurementsDSC(
        startTime: Long?, endTime: Long?, limit: Int?
    ): List<DataBaseMotionMeasurement>

    /**
     * Also drops rows whose resultState is 0, while keeping rows not yet analyzed, whose
     * resultState is null.
     */
    @Query(
        """
    SELECT * FROM motion_measurement 
    WHERE (:startTime IS NULL OR timestamp >= :startTime) 
    AND (:endTime IS NULL OR timestamp < :endTime) 
    AND (:activityType IS NULL OR type = :activityType)
    AND (resultState IS NULL OR resultState != 0)
    ORDER BY timestamp DESC
    LIMIT CASE WHEN :limit IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE :limit END
"""
    )
    fun getMotionMeasurementsDSCByActivityType(
        startTime: Long?, endTime: Long?, limit: Int?, activityType: String?
    ): List<DataBaseMotionMeasurement>

    @Query(
        """
    SELECT * FROM motion_measurement 
    WHERE (:startTime IS NULL OR timestamp >= :startTime) 
    AND (:endTime IS NULL OR timestamp < :endTime) 
    AND (:activityType IS NULL OR type = :activityType)
    AND (resultState IS NULL OR resultState != 0)
    ORDER BY timestamp ASC
    LIMIT CASE WHEN :limit IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE :limit END
"""
    )
    fun getMotionMeasurementsASCByActivityType(
        startTime: Long?, endTime: Long?, limit: Int?, activityType: String?
    ): List<DataBaseMotionMeasurement>

    @Query("UPDATE motion_measurement SET uploadTime = :uploadTime WHERE id = :uuid")
    fun updateUpload(uuid: String, uploadTime: Date): Int

    @Query("SELECT * FROM motion_measurement WHERE uploadTime IS NULL ORDER BY timestamp")
    fun getPendingUploads(): List<DataBaseMotionMeasurement>
    @Query("SELECT * FROM motion_measurement WHERE id = :uuid")
    fun getMotionMeasurement(uuid: String): DataBaseMotionMeasurement?

    @Query("SELECT * FROM motion_measurement WHERE timestamp between :first and :second ORDER BY timestamp")
    fun getWalkByDate(first: Date, second: Date): Flow<List<DataBaseMotionMeasurement>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(walks: List<DataBaseMotionMeasurement>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWalk(walk: DataBaseMotionMeasurement): Long
    /**
     * The metadata string must be JSON that toMeasurementMetadata can parse, because the column is
     * read back through that converter.
     */
    @Query("UPDATE motion_measurement SET metadata = :metadata WHERE id = :uuid")
    suspend fun updateMetadata(uuid: String, metadata: String): Int
    /**
     * Overwrites all listed columns at once, so passing a null uploadTime or resultState clears a
     * previously stored value.
     */
    @Query("""
    UPDATE motion_measurement 
    SET uploadTime = :uploadTime, analysisTime = :analysisTime, params = :params, error = :error, resultState = :resultState, metadata = :metadata, summaryUrl = :summaryUrl
    WHERE id = :id
""")
    suspend fun updateMotionMeasurementAnalysis(id: String, uploadTime: Long?, analysisTime: Long?, params: Map<String, Float>, error: ServerError?, resultState: Int?, metadata: String, summaryUrl: String?)}
