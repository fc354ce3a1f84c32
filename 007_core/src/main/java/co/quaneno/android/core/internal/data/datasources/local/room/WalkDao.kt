/*
 * Room access to the walk table, where the nullable uploadTime and analysisTime columns track
 * progress. A walk with no uploadTime is pending upload, and one that is uploaded but has no
 * analysisTime is pending analysis. Reads sort by timestamp, and the Flow queries re-emit whenever
 * the table changes.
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

    /**
     * REPLACE deletes any row that clashes on a key before inserting, so re-inserting a walk
     * overwrites it; the returned Long is the new rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWalk(walk: DatabaseWalk): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(walks: List<DatabaseWalk>)

    @Query("SELECT * FROM walk WHERE uuid = :uuid")
    fun getWalk(uuid: String) : DatabaseWalk?

    @Query("SELECT * FROM walk WHERE timestamp between :first and :second ORDER BY timestamp")
    fun getWalkByDate(first: Date, second: Date): Flow<List<DatabaseWalk>>

    @Query("SELECT * FROM walk ORDER BY timestamp")
    fun getWalks(): Flow<List<DatabaseWalk>>

    @Query("SELECT * FROM walk WHERE uploadTime IS NULL ORDER BY timestamp")
    fun getPendingUploads(): List<DatabaseWalk>

    @Query("SELECT * FROM walk WHERE analysisTime IS NULL AND uploadTime IS NOT NULL ORDER BY timestamp")
    fun getPendingAnalysis(): List<DatabaseWalk>

    @Update(entity = DatabaseWalk::class)
    fun updateAnalysis(obj: DatabaseWalkAnalysisUpdate)

    /**
     * Returns how many rows changed, which is 0 when no walk has that uuid.
     */
    @Query("UPDATE walk SET uploadTime = :uploadTime WHERE uuid = :uuid")
    fun updateUpload(uuid: String, uploadTime: Date): Int
}
