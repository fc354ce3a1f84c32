/*
 * Reads step-count deltas from the Google Fit local Recording API, merges touching intervals into
 * walking bouts, stores them in the local database and uploads them to the backend.
 * subscribeToRecordingAPI starts recording of the step-count delta type, and readStepData later
 * reads that same type. manualUpdate runs fetchAndStoreSteps and then syncStepsToBackend.
 * PreferenceManager.lastLocalStepsUpdateTime ties the two together: a successful upload moves it
 * forward, and the next fetch starts reading from it. updateDailySteps sends per-day totals on its
 * own and keeps a separate lastDailyStepsAggregation timestamp.
 */
package co.quaneno.android.core.internal.monitoring.steps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.entities.DatabaseWalkingBout
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.DailyStepsBody
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.HealthData
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.HealthDataType
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UpdateWalkingBoutsRequest
import co.quaneno.android.core.internal.data.domain.toDto
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.currentDay
import co.quaneno.android.core.internal.utils.daysBefore
import co.quaneno.android.core.internal.utils.getDay
import co.quaneno.android.core.internal.utils.startOfDay
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.fitness.FitnessLocal
import com.google.android.gms.fitness.data.LocalDataType
import com.google.android.gms.fitness.data.LocalField
import com.google.android.gms.fitness.request.LocalDataReadRequest
import com.google.android.gms.fitness.result.LocalDataReadResponse
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await

internal const val TAG = "StepsRecorder"
internal const val STEPS_RETENTION_DAYS = 5

/**
 * Converts epoch milliseconds to wall-clock time in the device's default zone. toEpochMillis below
 * uses the same zone by default, so values convert back with the same zone rules.
 */
private fun localDateTime(t: Long): LocalDateTime =
  LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault())

/**
 * Maps each bout to an unsynced database row keyed by its start in epoch millis. A bout from 10:00
 * to 10:02 gets a duration of 120000 ms. syncStepsToBackend later removes rows and marks them
 * synced by that timestamp.
 */
internal fun List<StepBout>.toDatabaseWalkingBouts(): List<DatabaseWalkingBout> {
  return this.map {
    DatabaseWalkingBout(
        timestamp = it.startTime.toEpochMillis(),
        duration = Duration.between(it.startTime, it.endTime).toMillis(),
        steps = it.steps,
        synced = false,
    )
  }
}

internal fun LocalDateTime.toEpochMillis(zone: ZoneId = ZoneId.systemDefault()): Long {
  return this.atZone(zone).toInstant().toEpochMilli()
}

/**
 * Gives the cutoff in millis that syncStepsToBackend passes to deleteOldStepData: currentDay()
 * moved back by days through daysBefore, then taken at startOfDay.
 */
internal fun timeInThePast(days: Int): Long {
  return (daysBefore(currentDay(), days)).startOfDay()
}

internal object StepsManager {

    /**
     * Reports the outcome through result. It gives false when Play Services is not usable or
     * ACTIVITY_RECOGNITION is not granted. Otherwise true or false comes later, asynchronously,
     * from the subscribe task's listeners.
     */
    fun subscribeToRecordingAPI(context: Context, logger: OSTLogHandler, result: (Boolean) -> Unit) {
        // Enable Fitness Recording if there is proper permission.
        val playServicesAvailable = GooglePlayServicesUtil
            .isGooglePlayServicesAvailable(context)

        if (playServicesAvailable != ConnectionResult.SUCCESS) {
            // Google Play Services is missing or update is required
            logger.w("StepsRecorder", "Google Play Services not available, cannot use recording API")
            result (false)
        } else {
            val client = FitnessLocal.getLocalRecordingClient(context)
            // Returning inside this branch means subscribe is never tried without the permission,
            // and result is invoked only once on this path.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACTIVITY_RECOGNITION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                logger.d("StepsRecorder", "Activity recognition permission not granted, cannot subscribe to Recording API.")
                result(false)
                return
            }
            client.subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener {
                    logger.i("StepsRecorder", "Successfully subscribed to Recording API")
                    result(true)
                }
                .addOnFailureListener { e ->
                    logger.w("StepsRecorder", "There was a problem subscribing to Recording API: ${e.message}.")
                    result(false)
                }
        }
    }

    /**
     * Stops step-count recording. Unlike subscribing, it checks neither Play Services nor the
     * permission first, and it logs both outcomes only at debug level before passing true or false
     * to result.
     */
    fun unsubscribeFromRecordingAPI(context: Context, logger: OSTLogHandler, result: (Boolean) -> Unit) {
        FitnessLocal.getLocalRecordingClient(context)
            .unsubscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
            .addOnSuccessListener {
                logger.d("StepsRecorder", "Successfully unsubscribed from Recording API")
                result (true)
            }
            .addOnFailureListener { e ->
                logger.d("StepsRecorder", "There was a problem unsubscribing from Recording API. :${e.message}")
                result (false)
            }
    }


    /**
     * Runs one fetch-then-upload cycle and only logs the outcome. Each step has its own try, so a
     * failed fetch still lets earlier stored but unsynced rows be uploaded. Read errors from
     * readStepData arrive as an empty list rather than as an exception.
     */
    internal suspend fun manualUpdate(
        context: Context,
        localDataSource: LocalDataSource,
        remoteDataSource: RemoteDataSource,
        preferenceManager: PreferenceManager,
        logger: OSTLogHandler
    ) {
        // Step 1: Fetch new steps
        val newlyFetched = try {
            fetchAndStoreSteps(
                context = context,
                localDataSource = localDataSource,
                preferenceManager = preferenceManager,
                logger = logger
            )
        } catch (e: Exception) {
            logger.w("StepsRecorder", "Failed to fetch steps: ${e.message}")
            emptyList()
        }

        logger.d("StepsRecorder", "Fetched ${newlyFetched.size} new walking bouts.")

        // Step 2: Sync steps to backend
        val success = try {
            syncStepsToBackend(
                localDataSource = localDataSource,
                remoteDataSource = remoteDataSource,
                preferenceManager = preferenceManager,
                logger = logger
            )
        } catch (e: Exception) {
            logger.w("StepsRecorder", "Failed to sync steps: ${e.message}")
            false
        }

        if (success) {
            logger.d("StepsRecorder", "Manual update successful.")
        } else {
            logger.w("StepsRecorder", "Manual update failed.")
        }
    }

    /**
     * Sends per-day step totals for every aggregated day from the day of the last successful run
     * through today, with both ends included. The last run's day is sent again, so a total that
     * grew after that run gets updated. lastDailyStepsAggregation moves to now only on success, so
     * after a failure the same days are picked up next time.
     */
    internal suspend fun updateDailySteps(
        wbr: WalkingBoutsRepository,
        rds: RemoteDataSource,
        pm: PreferenceManager,
        logger: OSTLogHandler
    ){
        val aggregatedDailySteps = wbr.getAggregatedDailySteps()

        // lastDailyStepsAggregation tells when was the last aggregation run
        val lastSyncTimestamp = pm.lastDailyStepsAggregation

        // Example: a last run two days ago gives three days to send (that day, yesterday and
        // today), provided each has an aggregated row.
        val (lastSyncDay, currentDay) = lastSyncTimestamp.getDay() to currentDay()
        val daysToSync = aggregatedDailySteps.filter { it.day >= lastSyncDay && it.day <= currentDay }
        val valuesToSync = daysToSync.map { HealthData(it.day, HealthDataType.STEPS.value, it.totalSteps) }

        if (valuesToSync.isEmpty()) {
            logger.d("StepsRecorder", "No daily steps to update.")
            return
        }

        val body = DailyStepsBody(valuesToSync)
        when (val response = rds.updateDailySteps(body)) {
            is ApiResponse.Success -> {
                logger.d("StepsRecorder", "Daily steps updated successfully.")
                pm.lastDailyStepsAggregation = System.currentTimeMillis()
            }
            is ApiResponse.Failure -> {
                logger.w("StepsRecorder", "Daily steps failed to update: ${response.error.message}")
            }

        }
    }

    /*
    This function fetches step data from the device's Recording API
    and stores it temporarily in the local database.
    It does not store the data in the backend.
    */
     internal suspend fun fetchAndStoreSteps(
        context: Context,
        localDataSource: LocalDataSource,
        preferenceManager: PreferenceManager,
        logger: OSTLogHandler,
    ) : List<DatabaseWalkingBout> {

        logger.d("StepsRecorder", "Starting steps fetch...")

        // Only syncStepsToBackend moves this value, so the read window starts where the last
        // successful upload left off. If a fetch's rows are never uploaded, the next fetch reads
        // again from the same start.
        val lastSyncMillis = preferenceManager.lastLocalStepsUpdateTime
        val now = System.currentTimeMillis()

        // This is only a warning: the read still runs, with a start time at or after now.
        if (now <= lastSyncMillis) {
            logger.w("StepsRecorder", "System clock might've changed or last sync time is in the future.")
        }

        // Zero means no upload has succeeded yet, so the window falls back to five days before
        // now, that is 432000000 ms back.
        val safeLastSyncMillis = if (lastSyncMillis == 0L){
            System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)
        } else lastSyncMillis

        val newlyFetched = readStepData(
            startTime = safeLastSyncMillis,
            logger = logger,
            context = context
            ).toDatabaseWalkingBouts()

        // Rows are inserted one at a time. An exception from an insert skips the remaining rows
        // and reaches manualUpdate's catch.
        newlyFetched.forEach { stepBout ->
            localDataSource.insertStepData(stepBout)
        }

        logger.d("StepsRecorder", "Fetched and stored ${newlyFetched.size} new bouts from [$safeLastSyncMillis, $now].")

        return newlyFetched
    }

    /**
     * Reads step deltas from startTime to now and folds them into bouts. A point joins the running
     * bout only when its start equals that bout's end exactly, so only neighbours in the returned
     * order merge. For example, 10:00-10:01 with 30 steps, 10:01-10:02 with 20 and 10:05-10:06
     * with 10 give 10:00-10:02 with 50 steps and 10:05-10:06 with 10.
     */
    private suspend fun readStepData(startTime: Long, logger: OSTLogHandler, context: Context
    ): List<StepBout> {
        try {
            val endTime = System.currentTimeMillis()
            logger.d("StepsRecorder",
                "Reading step data from ${
                    Instant.ofEpochMilli(startTime)
                } to ${
                    Instant.ofEpochMilli(endTime)
                }")
            val readRequest = LocalDataReadRequest.Builder()
                .read(LocalDataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build()
            val client = FitnessLocal.getLocalRecordingClient(context)

            val readDataResult = client.readData(readRequest)
            // await suspends until the read task finishes and throws if the task failed; that
            // exception lands in the generic catch below.
            val response = readDataResult.await() as LocalDataReadResponse

            val stepBouts = mutableListOf<StepBout>()
            // Holds the bout being extended. It is added to the list only when a gap ends it or
            // the loop finishes.
            var currentBout: StepBout? = null
            val dataPoints = response.getDataSet(LocalDataType.TYPE_STEP_COUNT_DELTA).dataPoints
            logger.d("StepsRecorder", "Received ${dataPoints.size} data points")

            for (dataPoint in dataPoints) {
                val newBout = StepBout(
                    startTime = localDateTime(dataPoint.getStartTime(TimeUnit.MILLISECONDS)),
                    endTime = localDateTime(dataPoint.getEndTime(TimeUnit.MILLISECONDS)),
                    steps = dataPoint.getValue(LocalField.FIELD_STEPS).asInt()
                )

                if (currentBout == null) {
                    currentBout = newBout
                } else if (currentBout.endTime == newBout.startTime) {
                    // Merge with current bout
                    currentBout = currentBout.copy(
                        endTime = newBout.endTime,
                        steps = currentBout.steps + newBout.steps
                    )
                } else {
                    // Add current bout to list and start a new one
                    stepBouts.add(currentBout)
                    currentBout = newBout
                }
            }

            // Add the last bout
            currentBout?.let { stepBouts.add(it) }

            // Log the bouts
            stepBouts.forEach { bout ->
                logger.d("StepsRecorder", "Step bout: ${bout.startTime} to ${bout.endTime}: ${bout.steps} steps")
            }

            return stepBouts
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so the calling coroutine stops instead of receiving an
            // empty list. Every other error is logged and yields no bouts.
            throw cancellation
        } catch (exception: Exception) {
            logger.w("StepsRecorder", "Error reading step data: ${exception.message}")
            return emptyList()
        }
    }

    /*
    Uploads the unsynced bouts that have steps, removes the empty ones locally,
    marks the uploaded ones as synced and deletes old local records.
    */
    internal suspend fun syncStepsToBackend(
        localDataSource: LocalDataSource,
        remoteDataSource: RemoteDataSource,
        preferenceManager: PreferenceManager,
        logger: OSTLogHandler
    ): Boolean{
        // The unsynced rows are split by step count: positive rows are uploaded and zero rows are
        // deleted.
        val unSyncedSteps = localDataSource.getUnSyncedSteps()
        val unsyncedBouts = unSyncedSteps.filter { it.steps > 0 }.toMutableList()

        // Returning true here also skips the zero-step cleanup, so zero-step rows stay stored
        // until a cycle that also has positive rows.
        if (unsyncedBouts.isEmpty()) {
            logger.d("StepsRecorder", "No unsynced data to upload.")
            return true
        }

        val boutsWithNoSteps = unSyncedSteps.filter { it.steps == 0 }
        if (boutsWithNoSteps.isNotEmpty()) {
            boutsWithNoSteps.forEach { localDataSource.removeStepData(it.timestamp) }
            logger.i("StepsRecorder", "${boutsWithNoSteps.size} bouts with no steps removed")
        }

        val request = UpdateWalkingBoutsRequest(unsyncedBouts.map { it.toDto() })

        // On failure nothing is marked and lastLocalStepsUpdateTime stays the same. The rows
        // remain unsynced for the next attempt, and the next fetch reads from the same start.
        val result = remoteDataSource.updateWalkingBouts(request)

        if (result is ApiResponse.Failure) {
            logger.w("StepsRecorder", "Failed to sync steps: ${result.error.message}")
            return false
        }

        // Rows are marked by their start timestamp, the key that toDatabaseWalkingBouts assigned.
        localDataSource.markStepsAsSynced(unsyncedBouts.map { it.timestamp })

        logger.i("StepsRecorder", "All ${unsyncedBouts.size} step records synced successfully.")
        // The next fetchAndStoreSteps uses this value as its read start.
        preferenceManager.lastLocalStepsUpdateTime = System.currentTimeMillis()
        // remove old local records
        val timeInThePast = timeInThePast(5)
        // Old rows are removed only after a successful upload, using the cutoff from
        // timeInThePast(5).
        localDataSource.deleteOldStepData(timeInThePast)
        return true
    }
}
