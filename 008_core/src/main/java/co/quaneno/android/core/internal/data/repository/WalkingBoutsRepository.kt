/*
 * Declares reads of stored walking bouts and step totals over startTime to endTime ranges, plus
 * removal of step data. The range queries come as Flows, while daily totals and per-day bout
 * groups are also offered as direct return values.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.internal.data.domain.DailyStepCount
import co.quaneno.android.core.internal.data.domain.HourlyStepCount
import co.quaneno.android.core.internal.data.domain.OSTWalkingBout
import kotlinx.coroutines.flow.Flow

/**
 * Interface for walking bouts repository operations
 */
interface WalkingBoutsRepository {
    suspend fun getAllWalkingBouts(): Flow<List<OSTWalkingBout>>
    suspend fun getBoutsInRange(startTime: Long, endTime: Long): Flow<List<OSTWalkingBout>>
    suspend fun getAggregatedHourlySteps(startTime: Long, endTime: Long): Flow<List<HourlyStepCount>>
    /**
     * The defaults 0 and Long.MAX_VALUE cover every non-negative timestamp, so a call with no
     * arguments asks for the whole stored range.
     */
    suspend fun getAggregatedDailyStepsFlow(startTime: Long = 0, endTime: Long = Long.MAX_VALUE): Flow<List<DailyStepCount>>
    suspend fun getAggregatedDailySteps(startTime: Long = 0, endTime: Long = Long.MAX_VALUE): List<DailyStepCount>
    /**
     * The format is a strftime-style pattern used for the map keys. The default gives one
     * year-month-day key per day.
     */
    suspend fun getDetailedDailySteps(startTime: Long = 0, endTime: Long = Long.MAX_VALUE, format: String = "%Y-%m-%d"): Map<String, List<OSTWalkingBout>>
    suspend fun clearAllSteps()
}
