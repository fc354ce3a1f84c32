/*
 * Reads step-count deltas from the on-device Fitness local recording client, joins back-to-back
 * data points into bouts, stores them locally, and uploads both bouts and per-day totals to a
 * remote service. fetchAndStoreSteps picks a read window from a stored preference, stores what
 * readStepData returns, and notes the fetch time in lastFetchTime. syncWalkingBouts later uploads
 * unsynced bouts and, only on success, copies that time into the preference. So the next fetch
 * window moves forward only after an upload succeeds. syncDailySteps uploads daily totals from its
 * own stored marker through today, and fetchTodaysTotalSteps reads today's total directly from the
 * recording client.
 */
package co.quaneno.android.core.monitoring.steps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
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

class WalkingBoutsRepositoryImpl(
    private val localDataSource: MonitoringLocalDataSource,
    private val remoteDataSource: MonitoringRemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler
) : WalkingBoutsRepository {

    private companion object { private const val TAG = "WalkingBoutsRepository" }

    // Time at which the last fetch that stored bouts began reading.
    @Volatile
    private var lastFetchTime = 0L
    /**
     * The captured currentTime, not the end time readStepData picks for its own read, is the value
     * later saved as lastFetchTime.
     */
    override suspend fun fetchAndStoreSteps(context: Context) {
        logger.d(TAG, "Starting steps fetch...")
        val lastUpdateTime = preferenceManager.lastLocalStepsUpdateTime
        val currentTime = System.currentTimeMillis()
        //  If currentTime is not after lastUpdateTime, either the system clock was manipulated or the last saved value is from the future.
        if (currentTime <= lastUpdateTime) {
            // The stored start time is not used in this case; the read covers the last 5 days.
            logger.w(TAG, "System clock might've changed or last sync time is in the future.")
        }

        // Worked example: if the preference is 0 or not earlier than now, the start is now minus
        // 432,000,000 ms (five days). Otherwise the read resumes exactly at the stored time.
        val startTime = if (lastUpdateTime == 0L || currentTime <= lastUpdateTime) {
            // First time fetch, get data from last 5 days
            System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)
        } else {
            lastUpdateTime
        }

        // readStepData returns an empty list on any read error, so a failed read stores nothing
        // and leaves lastFetchTime unchanged.
        val newBouts = toDatabaseWalkingBouts(readStepData(startTime, context))
        newBouts.forEach { bout ->
            localDataSource.insertStepData(bout)
        }
        // A read that yields no bouts keeps the previous lastFetchTime, so a later sync never
        // promotes a fetch that stored nothing.
        if (newBouts.isNotEmpty()) lastFetchTime = currentTime
        logger.d(TAG, "Fetched and stored ${newBouts.size} new bouts from [$startTime, $currentTime].")
    }

    override suspend fun syncWalkingBouts() : Boolean {
        // This snapshot is taken before the unsynced rows are read. A fetch that finishes during
        // this sync therefore cannot have its time saved alongside bouts this sync never uploaded.
        val fetchTime = lastFetchTime
        val unsyncedSteps = localDataSource.getUnSyncedSteps()

        val validSteps = unsyncedSteps
            .filter { it.steps > 0 }
            .toMutableList()

        // Returning here also skips the zero-step cleanup below. Zero-step rows stay stored until
        // a sync finds at least one positive row.
        if (validSteps.isEmpty()) {
            logger.d(TAG, "No unsynced data to upload.")
            return true
        }

        val noSteps = unsyncedSteps.filter { it.steps == 0 }
        if (noSteps.isNotEmpty()) {
            // Rows are removed by timestamp, which is also the key used to mark uploaded rows as
            // synced.
            noSteps.forEach { localDataSource.removeStepData(it.timestamp) }
            logger.i(TAG, "${noSteps.size} bouts with no steps removed")
        }

        return when (val result = remoteDataSource.updateWalkingBouts(UpdateWalkingBoutsRequest(validSteps.map { it.toDto() }))) {
            is ApiResponse.Success -> {
                // Only the rows in this request are marked. Rows inserted by a concurrent fetch
                // stay unsynced for the next call.
                localDataSource.markStepsAsSynced(validSteps.map { it.timestamp })
                logger.i(TAG, "All ${validSteps.size} step records synced successfully.")
                // Advancing this moves the start of the next fetch window to the last fetch time.
                if (fetchTime > 0L) preferenceManager.lastLocalStepsUpdateTime = fetchTime
                localDataSource.deleteOldStepData(timeInThePast(5))
                true
            }
            is ApiResponse.Failure -> {
                logger.w(TAG, "Failed to sync steps: ${result.error.message}")
                // On failure, nothing is marked and the preference is left alone, so the next
                // fetch still starts from the older stored time.
                false
            }
        }
    }

    override suspend fun syncDailySteps() {
        val dailySteps = getAggregatedDailySteps()

        val lastAggregation = preferenceManager.lastDailyStepsAggregation
        val day = getDay(lastAggregation)

        val today = currentDay()
        // The range is inclusive at both ends. Days from the last aggregation day through today
        // are all resent, so today's total is uploaded again on every call.
        val dailyStepsToday = dailySteps.filter { it.day in day..today }.map { HealthData(it.day, HealthDataType.STEPS.value, it.totalSteps) }
        if(dailyStepsToday.isEmpty())  {
            logger.d(TAG, "No daily steps to update.")
            return
        }
        when (val result = remoteDataSource.updateDailySteps(DailyStepsBody(dailyStepsToday))) {
            is ApiResponse.Success -> {
                logger.d(TAG, "Daily steps updated successfully.")
                // The marker is set to the upload time, not to the latest day sent. The next call
                // starts its filter from today's day value.
                preferenceManager.lastDailyStepsAggregation = System.currentTimeMillis()
            }
            is ApiResponse.Failure -> {
                logger.w(TAG, "Daily steps failed to update: ${result.error.message}")
            }
        }

    }

    override suspend fun clear() {
        // Only rows older than now minus 864,000,000 ms (ten days) are deleted. Anything newer is
        // kept.
        localDataSource.deleteOldStepData(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10))
        logger.d(TAG, "Cleared all step data.")
    }

    override suspend fun getAggregatedDailySteps(startTime: Long, endTime: Long): List<DailyStepCount> {
        return localDataSource.getDailySteps(startTime, endTime)
    }

    /**
     * All work runs on the IO dispatcher. Every failure, including a missing permission, comes
     * back as Result.failure instead of being thrown.
     */
    override suspend fun fetchTodaysTotalSteps(context: Context): Result<Int> = withContext(Dispatchers.IO) {
        try {
            // Check permission
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACTIVITY_RECOGNITION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val exception = SecurityException("Missing ACTIVITY_RECOGNITION permission")
                logger.w(TAG, "Cannot get daily steps - permission missing")
                return@withContext Result.failure(exception)
            }

            // This sets the calendar to local midnight today in the device's default time zone, so
            // the total covers midnight until now.
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            val startTime = calendar.timeInMillis
            val endTime = System.currentTimeMillis()

            // local data read request for steps
            val readRequest = LocalDataReadRequest.Builder()
                .read(LocalDataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            // Read the data
            val response = FitnessLocal.getLocalRecordingClient(context)
                .readData(readRequest)
                .await()

            // Process the results
            val totalSteps = response.getDataSet(LocalDataType.TYPE_STEP_COUNT_DELTA)
                .dataPoints
                .sumOf { dataPoint -> dataPoint.getValue(LocalField.FIELD_STEPS).asInt() }

            logger.d(TAG, "Successfully retrieved daily steps: $totalSteps")
            // If the data set has no points, the sum is 0 and this still returns success.
            Result.success(totalSteps)

        } catch (e: Exception) {
            logger.e(TAG, "Failed to get aggregated daily steps", e)
            Result.failure(e)
        }
    }

    /**
     * Each data point is compared only with the bout currently being built. Points are joined only
     * when they are next to each other in the returned list and share an exact boundary.
     */
    private suspend fun readStepData(startTime: Long, context: Context): List<StepBout> {
        val bouts = mutableListOf<StepBout>()
        return try {
            val endTime = System.currentTimeMillis()
            logger.d(TAG, "Reading step data from ${Instant.ofEpochMilli(startTime)} to ${Instant.ofEpochMilli(endTime)}")

            // Read raw step delta data
            val readRequest = LocalDataReadRequest.Builder()
                .read(LocalDataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()

            val response = FitnessLocal.getLocalRecordingClient(context)
                .readData(readRequest)
                .await()

            var currentBout: StepBout? = null

            val dataSet = response.getDataSet(LocalDataType.TYPE_STEP_COUNT_DELTA)

            val dataPoints = dataSet.dataPoints
            logger.d(TAG, "Received ${dataPoints.size} data points")

            dataPoints.forEach { dataPoint ->
                val newBout = StepBout(
                    localDateTime(dataPoint.getStartTime(TimeUnit.MILLISECONDS)),
                    localDateTime(dataPoint.getEndTime(TimeUnit.MILLISECONDS)),
                    dataPoint.getValue(LocalField.FIELD_STEPS).asInt()
                )

                when {
                    currentBout == null -> {
                        currentBout = newBout
                    }

                    // Example: 10:00–10:01 with 30 steps, then 10:01–10:02 with 40 steps, merge
                    // into 10:00–10:02 with 70 steps. A point starting at 10:03 leaves a gap, so
                    // it closes that bout and opens a new one.
                    currentBout!!.endTime == newBout.startTime -> {
                        currentBout = currentBout!!.copy(
                            endTime = newBout.endTime,
                            steps = currentBout!!.steps + newBout.steps,
                        )
                    }

                    else -> {
                        // A bout is added to the list only once a non-adjacent point follows it.
                        // The last open bout is added after the loop.
                        bouts.add(currentBout!!)
                        currentBout = newBout
                    }
                }
            }

            // Add the last bout if it exists
            currentBout?.let { bouts.add(it) }

            // Log all step bouts for debugging
            bouts.forEach { bout ->
                logger.d(TAG, "Step bout: ${bout.startTime} to ${bout.endTime}: ${bout.steps} steps")
            }

            bouts
        } catch (e: Exception) {
            logger.w(TAG, "Error reading step data: ${e.message}")
            // An exception at any point discards every bout built so far, including finished ones,
            // and the caller gets an empty list.
            emptyList()
        }
    }
}
