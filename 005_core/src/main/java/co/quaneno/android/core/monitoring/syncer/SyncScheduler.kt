/*
 * Schedules four periodic WorkManager jobs (steps sync, sample upload, pulling analysed samples
 * and a heartbeat), each under one string that serves as both its unique work name and its tag.
 * Every schedule method gets its flex window from calculateFlexInterval, requires a connected
 * network, retries with exponential backoff starting at 10 minutes, and enqueues with the UPDATE
 * policy. Calling a schedule method again therefore revises the existing job instead of adding a
 * second one. cancelAll removes all four jobs by name and by tag, and monitorWorkStatusByTag only
 * observes and logs their states.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import co.quaneno.android.core.common.logging.OSTLogHandler
import java.util.concurrent.TimeUnit

class SyncScheduler(private val context: Context, private val logger: OSTLogHandler) {

    /**
     * Schedules the StepsSyncWorker to periodically sync steps.
     */
    fun scheduleStepsWorker() {
        // With a 30-minute period, the flex is 30 / 3 = 10 minutes, which is above the 5-minute
        // floor, so the job may run in the last 10 minutes of each period.
        val repeatInterval = 30L
        val timeUnit = TimeUnit.MINUTES

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(false)
            .setRequiresBatteryNotLow(false)
            .build()

        logger.i(TAG, "Scheduling steps sync with interval: $repeatInterval $timeUnit")

        // Only this schedule method catches failures while building and enqueuing; the error is
        // logged and not rethrown, so the caller never sees it.
        try {
            val flexInterval = calculateFlexInterval(repeatInterval, timeUnit)
            val stepsSyncWorkRequest = PeriodicWorkRequestBuilder<StepsSyncWorker>(
                repeatInterval, timeUnit,
                flexInterval.duration, flexInterval.timeUnit
            )
                .addTag(SYNC_STEPS_WORK_TAG)
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10L,
                    TimeUnit.MINUTES
                )
                .build()

            val workManager = WorkManager.getInstance(context)
            // UPDATE keeps the job already enqueued under this name and applies the new interval,
            // constraints and backoff to it, rather than replacing or duplicating it.
            workManager.enqueueUniquePeriodicWork(
                SYNC_STEPS_WORK_TAG,
                ExistingPeriodicWorkPolicy.UPDATE,
                stepsSyncWorkRequest
            )
            logger.d(TAG, "Enqueued StepsSyncWorker for periodic step synchronization.")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to schedule StepsSyncWorker.", e)
        }
    }

    fun scheduleBgUploadWorker() {
        // Two hours becomes 120 minutes in calculateFlexInterval, so the flex window is 120 / 3 =
        // 40 minutes.
        val repeatInterval = 2L
        val timeUnit = TimeUnit.HOURS
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(false)
            .setRequiresBatteryNotLow(false)
            .build()


        logger.i(TAG, "Scheduling bg upload sync with interval: $repeatInterval $timeUnit")

        val flexInterval = calculateFlexInterval(repeatInterval, timeUnit)
        val syncRequest = PeriodicWorkRequestBuilder<BgSyncWorker>(
            repeatInterval, timeUnit,
            flexInterval.duration, flexInterval.timeUnit
        )
            .addTag(SYNC_BG_SAMPLES_WORK_TAG)
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10L,
                TimeUnit.MINUTES
            )
            .build()

        logger.d(TAG, "Start periodic sync with constraints: $constraints, flex: ${flexInterval.duration} ${flexInterval.timeUnit}")

        // Unlike scheduleStepsWorker, an exception from enqueueing here propagates to the caller.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                SYNC_BG_SAMPLES_WORK_TAG,
                ExistingPeriodicWorkPolicy.UPDATE,
                syncRequest,
            )
    }

    fun scheduleBgResultsWorker() {
        val repeatInterval = 2L
        val timeUnit = TimeUnit.HOURS
        logger.i(TAG, "Scheduling periodic pull of analysed samples: $repeatInterval $timeUnit")

        val flexInterval = calculateFlexInterval(repeatInterval, timeUnit)
        // The flex is 40 minutes, as for the upload job; this is the only job that also waits for
        // storage not being low.
        val analysedSamplesRequest = PeriodicWorkRequestBuilder<AnalysedSamplesWorker>(
            repeatInterval, timeUnit,
            flexInterval.duration, flexInterval.timeUnit
        )
            .addTag(PULL_ANALYZED_SAMPLES_WORK_TAG)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresStorageNotLow(true)
                    .build()
            )
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10L,
                TimeUnit.MINUTES
            )
            .build()

        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                PULL_ANALYZED_SAMPLES_WORK_TAG,
                ExistingPeriodicWorkPolicy.UPDATE,
                analysedSamplesRequest
            )
    }

    fun scheduleHeartbeatWorker() {
        // Four hours gives 240 / 3 = 80 minutes of flex.
        val repeatInterval: Long = 4
        val repeatIntervalTimeUnit: TimeUnit = TimeUnit.HOURS
        // This call logs a structured event with a field map instead of the free-text messages
        // used elsewhere.
        logger.i(TAG, "worker_scheduled", mapOf("worker_type" to "heartbeat"))
        val flexInterval = calculateFlexInterval(repeatInterval, repeatIntervalTimeUnit)
        val keepAliveWorkRequest = PeriodicWorkRequestBuilder<HeartbeatWorker>(
            repeatInterval,
            repeatIntervalTimeUnit,
            flexInterval.duration,
            flexInterval.timeUnit
        )
            .addTag(HEARTBEAT_WORK_TAG)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10L,
                TimeUnit.MINUTES
            )
            .build()

        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                HEARTBEAT_WORK_TAG,
                ExistingPeriodicWorkPolicy.UPDATE,
                keepAliveWorkRequest
            )
    }


    /**
     * Suspends while collecting a flow that re-emits the full list of WorkInfos for the tag on
     * each change, so it keeps running as long as the flow stays open. Launch it in a coroutine
     * the caller can cancel. Each emission logs every matching job again, so unchanged states
     * repeat in the log.
     */
    suspend fun monitorWorkStatusByTag(tag: String) {
        WorkManager.getInstance(context).getWorkInfosByTagFlow(tag).collect { workInfos ->
            workInfos?.forEach { workInfo ->
                when (workInfo.state) {
                    // Only ENQUEUED is logged at info level; every other state goes to debug.
                    WorkInfo.State.ENQUEUED -> {
                        logger.i(TAG, "Work $tag is enqueued and waiting to run...")
                    }

                    WorkInfo.State.RUNNING -> {
                        logger.d(TAG, "Work $tag is currently running...")
                    }

                    WorkInfo.State.SUCCEEDED -> {
                        logger.d(TAG, "Work $tag has completed successfully.")
                    }

                    WorkInfo.State.FAILED -> {
                        logger.d(TAG, "Work $tag has failed to complete successfully.")
                    }

                    WorkInfo.State.BLOCKED -> {
                        logger.d(TAG, "Work $tag is blocked, possibly due to constraints...")
                    }

                    WorkInfo.State.CANCELLED -> {
                        logger.d(TAG, "Work $tag has been cancelled. ${workInfo.stopReason}")
                    }
                }
            }
        }
    }

    /**
     * Cancels first by unique name, then by tag. Because each constant serves as both, the second
     * pass also reaches any job that carries the tag but was not enqueued under that unique name.
     */
    fun cancelAll() {
        val workManager = WorkManager.getInstance(context)
        logger.i(TAG, "Cancelling all sync and pull tasks managed by SyncScheduler.")
        try {
            workManager.cancelUniqueWork(SYNC_BG_SAMPLES_WORK_TAG)
            workManager.cancelUniqueWork(PULL_ANALYZED_SAMPLES_WORK_TAG)
            workManager.cancelUniqueWork(SYNC_STEPS_WORK_TAG)
            workManager.cancelUniqueWork(HEARTBEAT_WORK_TAG)
            workManager.cancelAllWorkByTag(SYNC_BG_SAMPLES_WORK_TAG)
            workManager.cancelAllWorkByTag(PULL_ANALYZED_SAMPLES_WORK_TAG)
            workManager.cancelAllWorkByTag(SYNC_STEPS_WORK_TAG)
            workManager.cancelAllWorkByTag(HEARTBEAT_WORK_TAG)
        } catch (e: Exception) {
            // Errors go to the platform Log rather than the injected logger, and one throwing call
            // skips every cancellation after it.
            Log.e(TAG, "Error canceling work: " + e)
        }

        logger.i(TAG, "All scheduled work has been cancelled.")
    }

    /**
     * The flex is a third of the period, with a floor that depends on the unit. Integer division
     * truncates before the floor applies: 30 min gives 10 min; 10 min gives 3, raised to 5; 1 h
     * gives 60 / 3 = 20, raised to 30 min; 4 h gives 80 min.
     */
    private fun calculateFlexInterval(repeatInterval: Long, repeatTimeUnit: TimeUnit): FlexInterval {
        // Calculate flex time as 1/3 of repeat interval, with reasonable minimum values
        val minFlexMinutes = 5L // Minimum 5 minutes flex time
        
        return when (repeatTimeUnit) {
            TimeUnit.MINUTES -> {
                val flexMinutes = (repeatInterval / 3).coerceAtLeast(minFlexMinutes)
                FlexInterval(flexMinutes, TimeUnit.MINUTES)
            }
            // Hours are converted to minutes so the third keeps its fraction; for example, 2 h
            // yields 40 minutes instead of 2 / 3 = 0 hours.
            TimeUnit.HOURS -> {
                val totalMinutes = repeatInterval * 60
                val flexMinutes = (totalMinutes / 3).coerceAtLeast(30L) // At least 30 minutes for hours
                FlexInterval(flexMinutes, TimeUnit.MINUTES)
            }
            else -> {
                // For other time units, apply the 1/3 rule in the same unit
                val flexDuration = (repeatInterval / 3).coerceAtLeast(1L)
                // Any other unit keeps its own unit with a floor of 1; for example, 7 seconds
                // gives 2 seconds.
                FlexInterval(flexDuration, repeatTimeUnit)
            }
        }
    }

    companion object {
        private val TAG = SyncScheduler::class.java.simpleName ?: "WalksSyncScheduler"
    }
}
