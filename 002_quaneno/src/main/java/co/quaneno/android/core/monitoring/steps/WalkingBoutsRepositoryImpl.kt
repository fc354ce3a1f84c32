package co.quaneno.android.core.monitoring.steps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.currentDay
import co.quaneno.android.core.common.utils.getDay
import co.quaneno.android.core.monitoring.data.domain.DailyStepCount
import co.quaneno.android.core.monitoring.data.domain.toDto
import co.quaneno.android.core.monitoring.data.local.MonitoringLocalDataSource
import co.quaneno.android.core.monitoring.data.remote.MonitoringRemoteDataSource
import co.quaneno.android.core.monitoring.data.remote.requests.DailyStepsBody
import co.quaneno.android.core.monitoring.data.remote.requests.HealthData
import co.quaneno.android.core.monitoring.data.remote.requests.HealthDataType
import co.quaneno.android.core.monitoring.data.remote.requests.UpdateWalkingBoutsRequest
import com.google.android.gms.fitness.FitnessLocal
import com.google.android.gms.fitness.data.LocalDataType
import com.google.android.gms.fitness.data.LocalField
import com.google.android.gms.fitness.request.LocalDataReadRequest
import java.time.Instant
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

/**
 * Real implementation that:
 *  1) Fetches step data from Fit
 *  2) Stores data in local DB
 *  3) Syncs unsynced data to backend
 */
class WalkingBoutsRepositoryImpl(
    private val localDataSource: MonitoringLocalDataSource,
    private val remoteDataSource: MonitoringRemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler,
) : WalkingBoutsRepository {

    // End of the read window of the last fetch that stored bouts.
    @Volatile
    private var lastFetchTime = 0L

    override suspend fun fetchAndStoreSteps(context: Context) {
        logger.event(event = SdkEvent.STEPS_FETCH_STARTED, tag = TAG, level = 3)
        val lastUpdateTime = preferenceManager.lastLocalStepsUpdateTime
        val now = System.currentTimeMillis()

        // Warn if the system clock has jumped backward
        if (now <= lastUpdateTime) {
            // The stored time is not used below; the read falls back to the last 5 days instead.
            logger.w(TAG, "System clock might've changed or last sync time is in the future.")
        }
        // If lastUpdateTime was never set or is not in the past, fetch only the last 5 days of data
        val baseTime = if (lastUpdateTime == 0L || now <= lastUpdateTime) {
            System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)
        } else lastUpdateTime

        // This method never updates the last update time, so repeated fetches keep reading from
        // the last successful sync.
        val stepData = readStepData(baseTime, context)
        val bouts = stepData.toDatabaseWalkingBouts()

        // Insert data into local DB
        for (bout in bouts) {
            localDataSource.insertStepData(bout)
        }
        if (bouts.isNotEmpty()) lastFetchTime = now
        logger.event(
            event = SdkEvent.STEPS_FETCH_COMPLETED,
            tag = TAG,
            level = 3,
            extras = mapOf(
                "bouts" to bouts.size,
                "window_start_ms" to baseTime,
                "window_end_ms" to now
            )
        )
    }

    override suspend fun syncWalkingBouts(patientId: OSTPatientId): Boolean {
        val fetchTime = lastFetchTime
        // 1) Fetch un-synced data
        val bouts = localDataSource.getUnSyncedSteps()
        val unsyncedSteps = bouts.filter { it.steps > 0 }.toMutableList()
        if (unsyncedSteps.isEmpty()) {
            logger.d(TAG, "No unsynced data to upload.")
            return true
        }

        // Clean bouts which has 0 steps
        val noStepsBouts = bouts.filter { it.steps == 0 }
        if (noStepsBouts.isNotEmpty()) {
            noStepsBouts.forEach { localDataSource.removeStepData(it.timestamp) }
            logger.i(TAG, "${noStepsBouts.size} bouts with no steps removed")
        }

        // 2) Send data as API request
        val request = UpdateWalkingBoutsRequest(
            walkingBouts = unsyncedSteps.map { it.toDto() }
        )

        when (val response = remoteDataSource.updateWalkingBouts(patientId.value, request)) {
            is ApiResponse.Failure -> {
                logger.w(TAG, "Failed to sync steps: ${response.error.message}")
                // The method returns before the sync time update and the old-data cleanup. The
                // bouts stay unsynced and are sent again on the next call.
                return false
            }
            is ApiResponse.Success -> {
                // Mark them as synced in local DB
                localDataSource.markStepsAsSynced(unsyncedSteps.map { it.timestamp })
                logger.i(TAG, "All ${unsyncedSteps.size} step records synced successfully.")
            }
        }

        // 3) Move the next fetch window's start to the end of the last fetch that stored bouts
        if (fetchTime > 0L) preferenceManager.lastLocalStepsUpdateTime = fetchTime

        // 4) Clean older data
        val timeInThePast = timeInThePast(days = 5)
        // Data older than 5 days is purged only after a successful upload.
        localDataSource.deleteOldStepData(timeInThePast)

        return true
    }


    override suspend fun syncDailySteps(patientId: OSTPatientId) {
        // Get aggregated daily steps
        val dailySteps = getAggregatedDailySteps()
        val lastDailyStepsUpdateTime = preferenceManager.lastDailyStepsAggregation

        // Convert the last update time to the same day format as the records
        val lastDay = lastDailyStepsUpdateTime.getDay()

        // Filter to only get "newer" records
        val valuesToUpdate = mutableListOf<HealthData>()

        val today = currentDay()

        val newerDailySteps = dailySteps.filter {
            // The `>=` check resends the day of the last successful upload, so that day's total
            // can grow after a partial upload. The upper bound excludes records dated after today.
            it.day >= lastDay && it.day <= today
        }

        valuesToUpdate.addAll(newerDailySteps.map {
            HealthData(it.day, HealthDataType.STEPS.value, it.totalSteps)
        })

        if (valuesToUpdate.isEmpty()) {
            logger.d(TAG, "No daily steps to update.")
            return
        }

        val requestBody = DailyStepsBody(values = valuesToUpdate)
        val response = remoteDataSource.updateDailySteps(patientId.value, requestBody)

        // Handle response
        when (response) {
            is ApiResponse.Success -> {
                logger.d(TAG, "Daily steps updated successfully.")
                // The mark advances only on success. After a failure, the next call resends the
                // same days.
                preferenceManager.lastDailyStepsAggregation = System.currentTimeMillis()
            }
            is ApiResponse.Failure -> {
                logger.w(TAG, "Daily steps failed to update: ${response.error.message}")
            }
        }
    }

    override suspend fun fetchTodaysTotalSteps(context: Context): Result<Int> {
        return withContext(Dispatchers.IO) {
            try {
                // A missing permission is returned as a failure instead of being thrown, so
                // callers handle it the same way as read errors.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    val error = SecurityException("Missing ACTIVITY_RECOGNITION permission")
                    logger.w(TAG, "Cannot get daily steps - permission missing")
                    return@withContext Result.failure(error)
                }

                // 1) Setup time range
                val calendar = Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                val startTime = calendar.timeInMillis
                val endTime = System.currentTimeMillis()

                val readRequest = LocalDataReadRequest.Builder()
                    .read(LocalDataType.TYPE_STEP_COUNT_DELTA)
                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                    .build()

                // 2) Read data from Fit
                val response = FitnessLocal.getLocalRecordingClient(context).readData(readRequest).await()
                val dataSet = response.getDataSet(LocalDataType.TYPE_STEP_COUNT_DELTA)

                // 3) Sum up steps
                val totalSteps = dataSet.dataPoints.sumOf { dataPoint ->
                    dataPoint.getValue(LocalField.FIELD_STEPS).asInt()
                }

                logger.d(TAG, "Successfully retrieved daily steps: $totalSteps")
                Result.success(totalSteps)
            } catch (e: Exception) {
                logger.e(TAG, "Failed to get aggregated daily steps", e)
                Result.failure(e)
            }
        }
    }

    /**
     * Retrieves the aggregated daily steps from the local data source.
     * This method fetches the daily steps for a given time range from the local database.
     *
     * @param startTime The start time of the time range in milliseconds since the epoch.
     * @param endTime The end time of the time range in milliseconds since the epoch.
     * @return A list of [DailyStepCount] representing the aggregated daily steps.
     */
    override suspend fun getAggregatedDailySteps(
        startTime: Long,
        endTime: Long,
    ): List<DailyStepCount> {
        return localDataSource.getDailySteps(startTime, endTime)
    }

    /**
     * Clears old step data from the local database.
     * This method deletes all step data older than 10 days from the local database.
     */
    override suspend fun clear() {
        // `DAY` is an Int, so the product is computed in Int arithmetic. 10 × 86,400,000 =
        // 864,000,000 fits, but 25 days or more would overflow before the subtraction widens it to
        // Long.
        localDataSource.deleteOldStepData(System.currentTimeMillis() - 10 * DAY)
        logger.d(TAG, "Cleared all step data.")
    }

    // -------------------------------------------------------------------------
    // Internal helpers to read from Fit
    // -------------------------------------------------------------------------

    /**
     * Reads step data from the Fit API and merges contiguous data points into a list of StepBout objects.
     * Returns an empty list on error.
     */
    private suspend fun readStepData(startTime: Long, context: Context): List<StepBout> {
        return try {
            val endTime = System.currentTimeMillis()
            logger.d(TAG, "Reading step data from ${Instant.ofEpochMilli(startTime)} to ${Instant.ofEpochMilli(endTime)}")

            val readRequest = LocalDataReadRequest.Builder()
                .read(LocalDataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            val response = FitnessLocal.getLocalRecordingClient(context)
                .readData(readRequest)
                .await()

            val bouts = mutableListOf<StepBout>()
            var currentBout: StepBout? = null

            response.getDataSet(LocalDataType.TYPE_STEP_COUNT_DELTA).dataPoints.also {
                logger.d(TAG, "Received ${it.size} data points")
            }.forEach { dp ->
                val newBout = StepBout(
                    startTime = localDateTime(dp.getStartTime(TimeUnit.MILLISECONDS)),
                    endTime = localDateTime(dp.getEndTime(TimeUnit.MILLISECONDS)),
                    steps = dp.getValue(LocalField.FIELD_STEPS).asInt()
                )

                when {
                    currentBout == null -> currentBout = newBout
                    // Points merge only when the previous bout's converted end time equals this
                    // point's converted start time exactly, so any gap starts a new bout. For
                    // example, 10:00–10:01 with 40 steps followed by 10:01–10:02 with 60 steps
                    // becomes one bout, 10:00–10:02 with 100 steps. This assumes the points arrive
                    // in time order.
                    currentBout?.endTime == newBout.startTime -> {
                        currentBout = currentBout?.copy(
                            endTime = newBout.endTime,
                            steps = currentBout?.steps?.plus(newBout.steps) ?: newBout.steps
                        )
                    }
                    else -> {
                        currentBout?.let { bouts.add(it) }
                        currentBout = newBout
                    }
                }
            }

            // The bout still open after the loop has not been added yet, so it is flushed here.
            // Without this line the last bout would be dropped.
            currentBout?.let { bouts.add(it) }

            bouts.forEach { bout ->
                logger.d(TAG, "Step bout: ${bout.startTime} to ${bout.endTime}: ${bout.steps} steps")
            }

            bouts
        } catch (e: Exception) {
            logger.w(TAG, "Error reading step data: ${e.message}")
            // A read failure yields no bouts, so the caller inserts nothing. The fetch window does
            // not move here either, because the last update time only advances after a successful
            // sync.
            emptyList()
        }
    }

    companion object {
        private const val TAG = "WalkingBoutsRepository"
        /**
         * This is 86,400,000 ms, stored as an Int.
         */
        private const val DAY = 24 * 60 * 60 * 1000
    }
}
