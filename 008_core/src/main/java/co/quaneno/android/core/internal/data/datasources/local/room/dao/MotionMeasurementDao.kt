/*
 * Room DAO for motion_measurement rows addressed by id. Range reads take optional bounds and an
 * optional cap, and the by-activity variants also filter on type and hide rows whose resultState
 * is 0. Upload bookkeeping works through uploadTime: a row without one stays pending until
 * updateUpload or updateMotionMeasurementAnalysis sets it.
 */
package co.quaneno.android.core.internal.data.datasources.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import co.quaneno.android.core.motionLab.OSTMeasurementError
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DataBaseMotionMeasurement
import kotlinx.coroutines.flow.Flow
import java.util.Date

@Dao
interface MotionMeasurementDao {
    @Query("SELECT * FROM motion_measurement ORDER BY timestamp")
    fun getMotionMeasurements() : List<DataBaseMotionMeasurement>

    /**
     * Start is inclusive and end is exclusive, so start 100 and end 200 keeps a row at 100 but not
     * one at 200. A null limit becomes the table's total row count, which can never cut off a
     * match, so every matching row is returned.
     */
    @Query("SELECT * FROM motion_measurement WHERE (:startTime IS NULL OR timestamp >= :startTime) AND (:endTime IS NULL OR timestamp < :endTime) ORDER BY timestamp ASC LIMIT CASE WHEN :limit IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE :limit END")
    fun getMotionMeasurementsASC(startTime: Long?, endTime: Long?, limit: Int?) : List<DataBaseMotionMeasurement>

    @Query("SELECT * FROM motion_measurement WHERE (:startTime IS NULL OR timestamp >= :startTime) AND (:endTime IS NULL OR timestamp < :endTime) ORDER BY timestamp DESC LIMIT CASE WHEN :limit IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE :limit END")
    fun getMotionMeasurementsDSC(startTime: Long?, endTime: Long?, limit: Int?) : List<DataBaseMotionMeasurement>

    /**
     * Rows whose resultState is null still pass; only an explicit 0 is dropped. A null
     * activityType skips the type filter.
     */
    @Query("SELECT * FROM motion_measurement WHERE (:startTime IS NULL OR timestamp >= :startTime) AND (:endTime IS NULL OR timestamp < :endTime) AND (:activityType IS NULL OR type = :activityType) AND (resultState IS NULL OR resultState != 0) ORDER BY timestamp DESC LIMIT CASE WHEN :limit IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE :limit END")
    fun getMotionMeasurementsDSCByActivityType(startTime: Long?, endTime: Long?, limit: Int?, activityType: String?) : List<DataBaseMotionMeasurement>

    @Query("SELECT * FROM motion_measurement WHERE (:startTime IS NULL OR timestamp >= :startTime) AND (:endTime IS NULL OR timestamp < :endTime) AND (:activityType IS NULL OR type = :activityType) AND (resultState IS NULL OR resultState != 0) ORDER BY timestamp ASC LIMIT CASE WHEN :limit IS NULL THEN (SELECT COUNT(*) FROM motion_measurement) ELSE :limit END")
    fun getMotionMeasurementsASCByActivityType(startTime: Long?, endTime: Long?, limit: Int?, activityType: String?) : List<DataBaseMotionMeasurement>


    @Query("SELECT * FROM motion_measurement WHERE uploadTime IS NULL ORDER BY timestamp")
    fun getPendingUploads() : List<DataBaseMotionMeasurement>

    @Query("SELECT * FROM motion_measurement WHERE id = :uuid")
    fun getMotionMeasurement(uuid: String) : DataBaseMotionMeasurement?

    @Query("SELECT * FROM motion_measurement WHERE timestamp between :first and :second ORDER BY timestamp")
    fun getWalkByDate(first: Date, second: Date) : Flow<List<DataBaseMotionMeasurement>?>

    /**
     * On a conflicting key the stored row is replaced instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(walks: List<DataBaseMotionMeasurement>)

    /**
     * The returned Long is the SQLite rowid of the written row. insertMotionMeasurement runs the
     * same insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWalk(walk: DataBaseMotionMeasurement) : Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMotionMeasurement(walk: DataBaseMotionMeasurement) : Long

    /**
     * Returns the number of rows changed, or 0 when the id is unknown. Once uploadTime is set, the
     * row drops out of getPendingUploads.
     */
    @Query("UPDATE motion_measurement SET uploadTime = :uploadTime WHERE id = :uuid")
    fun updateUpload(uuid: String, uploadTime: Date) : Int

    /**
     * Overwrites all five columns at once, so passing null clears a column rather than keeping its
     * old value.
     */
    @Query("UPDATE motion_measurement SET uploadTime = :uploadTime, analysisTime = :analysisTime, params = :params, error = :error, resultState = :resultState WHERE id = :id")
    suspend fun updateMotionMeasurementAnalysis(id: String, uploadTime: Long?, analysisTime: Long?, params: Map<String, Float>, error: OSTMeasurementError?, resultState: Int?)

    @Query("DELETE FROM motion_measurement")
    suspend fun clearAll()

    @Query("UPDATE motion_measurement SET metadata = :metadata WHERE id = :uuid")
    suspend fun updateMetadata(uuid: String, metadata: String) : Int

    /**
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM motion_measurement WHERE id = :uuid")
    fun deleteMotionMeasurement(uuid: String) : Int
}
