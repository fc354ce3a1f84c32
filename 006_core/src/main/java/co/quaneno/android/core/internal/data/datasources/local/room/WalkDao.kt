/*
 * Room data-access interface for the walk table, tracking each walk through two stages: upload,
 * marked by a non-null uploadTime, then analysis, marked by a non-null analysisTime.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import java.util.Date

import kotlinx.coroutines.flow.Flow

@Dao
interface WalkDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWalk(walk: DatabaseWalk): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(walks: List<DatabaseWalk>)

    @Query("SELECT * FROM walk ORDER BY timestamp")
    fun getWalks(): Flow<List<DatabaseWalk>>

    @Query("SELECT * FROM walk WHERE uuid = :uuid")
    fun getWalk(uuid: String): DatabaseWalk?

    @Query("SELECT * FROM walk WHERE timestamp between :first and :second ORDER BY timestamp")
    fun getWalkByDate(first: Date, second: Date): Flow<List<DatabaseWalk>>

    @Query("SELECT * FROM walk WHERE uploadTime IS NULL ORDER BY timestamp")
    fun getPendingUploads(): List<DatabaseWalk>

    /**
     * A walk appears here only once updateUpload has set its uploadTime, and it leaves when its
     * analysisTime is set.
     */
    @Query("SELECT * FROM walk WHERE analysisTime IS NULL AND uploadTime IS NOT NULL ORDER BY timestamp")
    fun getPendingAnalysis(): List<DatabaseWalk>

    @Query("UPDATE walk SET uploadTime = :uploadTime WHERE uuid = :uuid")
    fun updateUpload(uuid: String, uploadTime: Date): Int

    /**
     * Updates the walk row matching the primary key of the given partial object, writing only the
     * columns that object declares.
     */
    @Update(entity = DatabaseWalk::class)
    fun updateAnalysis(obj: DatabaseWalkAnalysisUpdate)

    @Query("DELETE FROM walk")
    suspend fun clearAll()
}
