/*
 * Declares suspend operations to clear, fetch, store and sync step data and walking bouts, to
 * count today's steps, and to return daily step totals.
 */
package co.quaneno.android.core.monitoring.steps

import android.content.Context
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.monitoring.data.domain.DailyStepCount

interface WalkingBoutsRepository {
    suspend fun clear()
    suspend fun fetchAndStoreSteps(context: Context)
    suspend fun syncWalkingBouts(patientId: OSTPatientId): Boolean
    suspend fun syncDailySteps(patientId: OSTPatientId)
    suspend fun fetchTodaysTotalSteps(context: Context): Result<Int>
    /**
     * The defaults of 0 and Long.MAX_VALUE span the widest range, so a call with no arguments sets
     * no time limit.
     */
    suspend fun getAggregatedDailySteps(
        startTime: Long = 0L,
        endTime: Long = Long.MAX_VALUE
    ): List<DailyStepCount>
}
