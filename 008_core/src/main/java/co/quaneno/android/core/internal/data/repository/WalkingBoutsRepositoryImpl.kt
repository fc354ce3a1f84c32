package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.domain.DailyStepCount
import co.quaneno.android.core.internal.data.domain.HourlyStepCount
import co.quaneno.android.core.internal.data.domain.OSTWalkingBout
import co.quaneno.android.core.internal.data.domain.toDomainModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Top-level private, so only this file's log calls can use it.
 */
private const val TAG = "StepsRepository"

/**
 * The concrete implementation of WalkingBoutsRepository.
 *
 * It uses LocalDataSource to fetch data and maps the stored entities to domain models,
 * running the flow-based queries on a background dispatcher.
 */
class WalkingBoutsRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val logger: OSTLogHandler
) : WalkingBoutsRepository {

    override suspend fun getAllWalkingBouts(): Flow<List<OSTWalkingBout>> {
        // This call runs on the caller's dispatcher. flowOn below moves only the collection of the
        // returned flow to IO.
        val stepData = localDataSource.getStepsData()
        // Use .map() to transform each emitted list into domain models.
        return stepData.map { stepEntities ->
            stepEntities.map { it.toDomainModel() }
        }.flowOn(Dispatchers.IO) // Run heavy work on a background thread.
    }

    /**
     * Each collection runs the query once and emits a single list, so later changes to stored data
     * are not pushed.
     */
    override suspend fun getBoutsInRange(startTime: Long, endTime: Long): Flow<List<OSTWalkingBout>> = flow {
        val stepEntities = localDataSource.getStepsInRange(startTime, endTime)
        val bouts = stepEntities.map { it.toDomainModel() }
        emit(bouts)
    }.flowOn(Dispatchers.IO) // Run data querying on a background thread.

    override suspend fun getAggregatedHourlySteps(startTime: Long, endTime: Long): Flow<List<HourlyStepCount>> = flow {
        val hourlyStepCounts = localDataSource.getHourlySteps(startTime, endTime)
        emit(hourlyStepCounts)
    }.flowOn(Dispatchers.IO) // Run data querying on a background thread.

    override suspend fun getAggregatedDailyStepsFlow(
        startTime: Long,
        endTime: Long
    ): Flow<List<DailyStepCount>> = flow {
        val dailyCounts = localDataSource.getDailySteps(startTime, endTime)
        emit(dailyCounts)
    }.flowOn(Dispatchers.IO) // Run data querying on a background thread.

    /**
     * Unlike the Flow variant, there is no flowOn here, so the query runs on the caller's
     * dispatcher.
     */
    override suspend fun getAggregatedDailySteps(
        startTime: Long,
        endTime:Long
    ): List<DailyStepCount> {
        return localDataSource.getDailySteps(startTime, endTime)
    }

    override suspend fun getDetailedDailySteps(startTime: Long, endTime: Long, format: String): Map<String, List<OSTWalkingBout>> {
        val groupedEntities = localDataSource.getWalkingBoutsGroupedByDayInRange(startTime, endTime, format)
        // Day keys are kept as returned; only the values are mapped.
        return groupedEntities.mapValues { (_, entities) ->
            entities.map { it.toDomainModel() }
        }
    }

    override suspend fun clearAllSteps() {
        // Removes step data older than ten days.
        val tenDaysAgoTimestamp = System.currentTimeMillis() - (10 * 24 * 60 * 60 * 1000)
        // The offset is 864,000,000 ms, computed in Int before it is subtracted from the Long. It
        // fits under Int.MAX_VALUE (about 2.1e9), but a span of 25 days or more would overflow.
        localDataSource.deleteOldStepData(tenDaysAgoTimestamp)
        logger.d("StepsRepository", "Cleared all step data.")
    }

}
