/*
 * Schedules and cancels background WorkManager jobs: several periodic sync, upload, pull and
 * heartbeat workers, a one-shot motion measurement sync, and a status monitor keyed by tag. Every
 * scheduling and cancelling path runs through withWorkManager, which obtains WorkManager via
 * workManagerOrNull and logs any failure other than cancellation instead of throwing. Periodic
 * requests get their flex window from calculateFlexInterval and are enqueued as unique work with
 * the UPDATE policy. Each job uses one string as both its unique name and its tag, and cancelAll
 * cancels by both. The top-level constants repeat those strings for code outside this class.
 */
package co.quaneno.android.core.monitoring.syncer

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.ingest.EventsUploadWorker
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.motionLab.syncer.MotionMeasurementSyncWorker
import co.quaneno.android.core.platform.features.FeaturesRepository
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * The context is used only to look up WorkManager, and featuresRepository is read only by
 * scheduleEventsUploadWorker, so every other method ignores feature settings.
 */
class SyncScheduler(
    private val context: Context,
    private val logger: OSTLogHandler,
    private val featuresRepository: FeaturesRepository
) {
    companion object {
        /**
         * Log tag for every message here; the literal is used only if simpleName yields null.
         */
        private val TAG = SyncScheduler::class.java.simpleName ?: "WalksSyncScheduler"
    }

    // Any failure obtaining WorkManager is logged and yields null, so the caller skips its work.
    private fun workManagerOrNull(op: String): WorkManager? = try {
        WorkManager.getInstance(context)
    } catch (t: Throwable) {
        logger.e(TAG, "WorkManager is unavailable on this device — skipping: $op.", t)
        null
    }

    /**
     * Runs block with WorkManager as its receiver, so the scheduling code inside calls enqueue and
     * cancel methods directly. If WorkManager can't be obtained, the block never runs and the
     * method just returns. The op text appears in both the unavailable and the failure log lines.
     */
    private fun withWorkManager(op: String, block: WorkManager.() -> Unit) {
        val workManager = workManagerOrNull(op) ?: return
        // The CancellationException catch must stay above the Throwable catch, because Throwable
        // would otherwise match it first and swallow it.
        try {
            workManager.block()
        } catch (e: CancellationException) {
            // Let cancellation propagate but treat everything else as a non-fatal WorkManager issue.
            throw e
        } catch (t: Throwable) {
            logger.e(TAG, "Failed to $op.", t)
        }
    }

    /**
     * Returns a flex window of about one third of the repeat interval, with a floor that depends
     * on the unit. Integer division rounds down, so 16 minutes gives 5 and 30 minutes gives 10.
     */
    private fun calculateFlexInterval(repeatInterval: Long, repeatTimeUnit: TimeUnit): FlexInterval {
        // Units other than MINUTES and HOURS keep their unit and get a third with a floor of 1, so
        // 3 DAYS gives 1 DAY and 2 DAYS gives 0, raised to 1 DAY.
        return when (repeatTimeUnit) {
            TimeUnit.MINUTES -> {
                // The 5-minute floor matches WorkManager's minimum flex, so 15 minutes gives
                // exactly 5 and 12 minutes (12/3 = 4) is raised to 5.
                val flex = (repeatInterval / 3).coerceAtLeast(5)
                FlexInterval(flex, TimeUnit.MINUTES)
            }

            TimeUnit.HOURS -> {
                // Hours are turned into minutes before dividing, so 2 hours gives 120/3 = 40
                // minutes, 4 hours gives 80 minutes, and 1 hour gives 20, which is raised to the
                // 30-minute floor.
                val flex = (repeatInterval * 60 / 3).coerceAtLeast(30)
                FlexInterval(flex, TimeUnit.MINUTES)
            }

            else -> FlexInterval((repeatInterval / 3).coerceAtLeast(1), repeatTimeUnit)
        }
    }

    /**
     * Steps sync repeats every 30 minutes with a 10-minute flex window and needs only a network
     * connection.
     */
    fun scheduleStepsWorker() {
        val repeatInterval = 30L
        val repeatTimeUnit = TimeUnit.MINUTES
        // Charging and battery-not-low are set to false explicitly, so a network connection is the
        // only condition the job waits for.
        val constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(false)
                .setRequiresBatteryNotLow(false)
                .build()

        logger.i(TAG, "Scheduling steps sync with interval: $repeatInterval $repeatTimeUnit")

        withWorkManager("schedule StepsSyncWorker") {
            val flexInterval = calculateFlexInterval(repeatInterval, repeatTimeUnit)
            // After a retry result, exponential backoff starts at 10 minutes and grows with each
            // retry attempt.
            val stepsSyncWorkRequest =
                PeriodicWorkRequest.Builder(
                    StepsSyncWorker::class.java,
                    repeatInterval, repeatTimeUnit,
                    flexInterval.duration, flexInterval.timeUnit
                )
                    .addTag("unique-steps-work")
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        10, TimeUnit.MINUTES,
                    )
                    .build()

            // With UPDATE, calling this again while the work is still enqueued updates that
            // existing request to the new specification rather than adding a second one.
            enqueueUniquePeriodicWork(
                /* uniqueWorkName = */
                "unique-steps-work",
                /* existingPeriodicWorkPolicy = */
                ExistingPeriodicWorkPolicy.UPDATE,
                /* work = */
                stepsSyncWorkRequest,
            )

            logger.d(TAG, "Enqueued StepsSyncWorker for periodic step synchronization.")
        }
    }

    /**
     * Background upload repeats every 2 hours; calculateFlexInterval turns that into a 40-minute
     * flex window, given in minutes.
     */
    fun scheduleBgUploadWorker() {
        val repeatInterval: Long = 2
        val repeatTimeUnit = TimeUnit.HOURS
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(false)
            .setRequiresBatteryNotLow(false)
            .build()

        logger.i(TAG, "Scheduling bg upload sync with interval: $repeatInterval $repeatTimeUnit")

        withWorkManager("schedule BgSyncWorker") {
            val flexInterval = calculateFlexInterval(repeatInterval, repeatTimeUnit)
            val syncRequest = PeriodicWorkRequest.Builder(
                BgSyncWorker::class.java,
                repeatInterval, repeatTimeUnit,
                flexInterval.duration, flexInterval.timeUnit
            )
                .addTag("unique-sync-work")
                .setConstraints(constraints)
                .setBackoffCriteria(
                    backoffPolicy = BackoffPolicy.EXPONENTIAL,
                    backoffDelay = 10, timeUnit = TimeUnit.MINUTES
                )
                .build()

            // Logs the built constraints and flex before enqueueing, so the values appear even if
            // the enqueue call then fails and withWorkManager logs the error.
            logger.d(
                TAG, "Start periodic sync with " +
                        "constraints: $constraints, flex: ${flexInterval.duration} ${flexInterval.timeUnit}"
            )

            enqueueUniquePeriodicWork(
                "unique-sync-work", ExistingPeriodicWorkPolicy.UPDATE, syncRequest
            )
        }
    }

    /**
     * Pulls analysed samples every 2 hours with a 40-minute flex window. Unlike the upload jobs,
     * it also requires that device storage is not low and leaves battery and charging at
     * WorkManager's defaults.
     */
    fun scheduleBgResultsWorker() {
        val repeatInterval: Long = 2
        val repeatTimeUnit = TimeUnit.HOURS

        logger.i(
            TAG,
            "Scheduling periodic pull of analysed samples: $repeatInterval $repeatTimeUnit"
        )

        withWorkManager("schedule AnalysedSamplesWorker") {
            val flexInterval = calculateFlexInterval(repeatInterval, repeatTimeUnit)
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                /* workerClass = */
                AnalysedSamplesWorker::class.java,
                /* repeatInterval = */
                repeatInterval,
                /* repeatIntervalTimeUnit = */
                repeatTimeUnit,
                /* flexInterval = */
                flexInterval.duration,
                /* flexIntervalTimeUnit = */
                flexInterval.timeUnit,
            )
                .addTag("unique-analysed-samples-work")
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresStorageNotLow(true)
                        .build(),
                )
                .setBackoffCriteria(
                    /* backoffPolicy = */
                    BackoffPolicy.EXPONENTIAL,
                    /* backoffDelay = */
                    10,
                    /* timeUnit = */
                    TimeUnit.MINUTES,
                )
                .build()

            enqueueUniquePeriodicWork(
                /* uniqueWorkName = */
                "unique-analysed-samples-work",
                /* existingPeriodicWorkPolicy = */
                ExistingPeriodicWorkPolicy.UPDATE,
                /* work = */
                periodicWorkRequest,
            )
        }
    }

    /**
     * The events uploader is switched on and off by the ingest feature flag read at call time, so
     * callers must invoke this again after the flag changes for the schedule to follow it.
     */
    fun scheduleEventsUploadWorker() {
        // Only schedule the periodic uploader when ingest is enabled; otherwise cancel any existing work.
        if (featuresRepository.features.value.ingestConfig.enabled.not()) {
            logger.i(TAG, "Ingest disabled — skipping events upload scheduling and cancelling any existing work.")
            // When ingest is disabled, this path only cancels the unique work and returns, so an
            // upload job scheduled earlier stops as well.
            withWorkManager("cancel EventsUploadWorker") {
                cancelUniqueWork("unique-events-upload-work")
            }
            return
        }

        // The interval comes from the ingest config and is read again here, not carried over from
        // the flag check. For example, 60 minutes gives a 20-minute flex. WorkManager raises any
        // repeat interval below its 15-minute minimum to that minimum.
        val repeatInterval = featuresRepository.features.value.ingestConfig.periodicUploadIntervalMinutes.toLong()
        val repeatTimeUnit = TimeUnit.MINUTES
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(false)
            .setRequiresBatteryNotLow(false)
            .build()

        logger.i(TAG, "Scheduling events upload with interval: $repeatInterval $repeatTimeUnit")

        withWorkManager("schedule EventsUploadWorker") {
            val flexInterval = calculateFlexInterval(repeatInterval, repeatTimeUnit)
            val workRequest = PeriodicWorkRequest.Builder(
                EventsUploadWorker::class.java,
                repeatInterval, repeatTimeUnit,
                flexInterval.duration, flexInterval.timeUnit
            )
                .addTag("unique-events-upload-work")
                .setConstraints(constraints)
                .setBackoffCriteria(
                    backoffPolicy = BackoffPolicy.EXPONENTIAL,
                    backoffDelay = 10, timeUnit = TimeUnit.MINUTES
                )
                .build()

            enqueueUniquePeriodicWork(
                "unique-events-upload-work", ExistingPeriodicWorkPolicy.UPDATE, workRequest
            )

            logger.d(TAG, "Enqueued EventsUploadWorker for periodic ingest upload.")
        }
    }

    /**
     * Motion measurement sync uses the shortest periodic interval WorkManager allows, 15 minutes.
     * Its flex is 15/3 = 5 minutes, so the job may run in the last 5 minutes of each period.
     */
    fun scheduleMotionMeasurementSyncWorker() {
        val repeatInterval = 15L
        val repeatTimeUnit = TimeUnit.MINUTES
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(false)
            .setRequiresBatteryNotLow(false)
            .build()

        logger.i(TAG, "Scheduling motion measurement sync with interval: $repeatInterval $repeatTimeUnit")

        withWorkManager("schedule MotionMeasurementSyncWorker") {
            val flexInterval = calculateFlexInterval(repeatInterval, repeatTimeUnit)
            val workRequest = PeriodicWorkRequest.Builder(
                MotionMeasurementSyncWorker::class.java,
                repeatInterval, repeatTimeUnit,
                flexInterval.duration, flexInterval.timeUnit
            )
                .addTag("unique-motion-measurements-work")
                .setConstraints(constraints)
                .setBackoffCriteria(
                    backoffPolicy = BackoffPolicy.EXPONENTIAL,
                    backoffDelay = 10, timeUnit = TimeUnit.MINUTES
                )
                .build()

            enqueueUniquePeriodicWork(
                "unique-motion-measurements-work", ExistingPeriodicWorkPolicy.UPDATE, workRequest
            )

            logger.d(TAG, "Enqueued MotionMeasurementSyncWorker for periodic sync.")
        }
    }

    /**
     * Asks for one extra motion measurement sync outside the periodic schedule. It needs a network
     * connection and, after a retry result, backs off exponentially starting at 30 seconds.
     */
    fun triggerMotionMeasurementSyncNow() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val workRequest = OneTimeWorkRequest.Builder(MotionMeasurementSyncWorker::class.java)
            .addTag("unique-motion-measurements-oneshot-work")
            .setConstraints(constraints)
            .setBackoffCriteria(
                backoffPolicy = BackoffPolicy.EXPONENTIAL,
                backoffDelay = 30,
                timeUnit = TimeUnit.SECONDS
            )
            .build()

        // KEEP ignores the new request while a one-shot with this name is still pending or
        // running, so calls made in quick succession lead to only one sync.
        withWorkManager("enqueue one-shot MotionMeasurementSyncWorker") {
            enqueueUniqueWork(
                "unique-motion-measurements-oneshot-work",
                ExistingWorkPolicy.KEEP,
                workRequest
            )

            logger.d(TAG, "Enqueued one-shot MotionMeasurementSyncWorker after upload failure.")
        }
    }

    /**
     * The heartbeat runs every 4 hours with an 80-minute flex window, and its only condition is a
     * network connection.
     */
    fun scheduleHeartbeatWorker() {
        val repeatInterval: Long = 4
        val repeatTimeUnit = TimeUnit.HOURS

        // The scheduled event is logged before WorkManager is looked up, so it is recorded even
        // when the scheduling below is skipped or fails.
        logger.event(
            SdkEvent.WORKER_SCHEDULED,
            TAG,
            extras = mapOf("worker_type" to "heartbeat"),
        )

        withWorkManager("schedule HeartbeatWorker") {
            val flexInterval = calculateFlexInterval(repeatInterval, repeatTimeUnit)
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                /* workerClass = */
                HeartbeatWorker::class.java,
                /* repeatInterval = */
                repeatInterval,
                /* repeatIntervalTimeUnit = */
                repeatTimeUnit,
                /* flexInterval = */
                flexInterval.duration,
                /* flexIntervalTimeUnit = */
                flexInterval.timeUnit,
            )
                .addTag("unique-keep-alive-work")
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setBackoffCriteria(
                    /* backoffPolicy = */
                    BackoffPolicy.EXPONENTIAL,
                    /* backoffDelay = */
                    10,
                    /* timeUnit = */
                    TimeUnit.MINUTES,
                )
                .build()

            enqueueUniquePeriodicWork(
                /* uniqueWorkName = */
                "unique-keep-alive-work",
                /* existingPeriodicWorkPolicy = */
                ExistingPeriodicWorkPolicy.UPDATE,
                /* work = */
                periodicWorkRequest,
            )
        }
    }

    /**
     * Logs every state change of the work with the given tag.
     */
    suspend fun monitorWorkStatusByTag(tag: String) {
        // Suspends for as long as the caller's coroutine keeps collecting. The flow emits the
        // whole list of work carrying the tag on each change, so every emission logs the state of
        // every matching item, not only the one that changed. Failures from the flow are not
        // caught here.
        val workManager = workManagerOrNull("monitor work status for $tag") ?: return
        workManager.getWorkInfosByTagFlow(tag)
            .collect { workInfos ->
                workInfos?.forEach { workInfo ->
                    val state = workInfo.state
                    // The when covers all six WorkInfo states, and ENQUEUED is the only state
                    // logged at info level.
                    when (state) {
                        WorkInfo.State.ENQUEUED -> {
                            logger.i(TAG, "Work $tag is enqueued and waiting to run...")
                        }

                        WorkInfo.State.RUNNING -> {
                            logger.d(TAG, "Work $tag is currently running...")
                        }

                        WorkInfo.State.BLOCKED -> {
                            logger.d(TAG, "Work $tag is blocked, possibly due to constraints...")
                        }

                        WorkInfo.State.FAILED -> {
                            logger.d(TAG, "Work $tag has failed to complete successfully.")
                        }

                        WorkInfo.State.CANCELLED -> {
                            // stopReason shows why WorkManager stopped the work, which tells apart
                            // cancellation by this app from cancellation by the system.
                            logger.d(TAG, "Work $tag has been cancelled. ${workInfo.stopReason}")
                        }

                        WorkInfo.State.SUCCEEDED -> {
                            logger.d(TAG, "Work $tag has completed successfully.")
                        }
                    }
                }
            }
    }

    /**
     * Cancels all seven jobs this class schedules, whatever the ingest flag says. Each is
     * cancelled first by its unique name and then by its tag, because every request was given a
     * tag equal to its unique name.
     */
    fun cancelAll() {
        logger.i(TAG, "Cancelling all sync and pull tasks managed by SyncScheduler.")
        withWorkManager("cancel all work") {
            cancelUniqueWork("unique-sync-work")
            cancelUniqueWork("unique-analysed-samples-work")
            cancelUniqueWork("unique-steps-work")
            cancelUniqueWork("unique-keep-alive-work")
            cancelUniqueWork("unique-events-upload-work")
            cancelUniqueWork("unique-motion-measurements-work")
            cancelUniqueWork("unique-motion-measurements-oneshot-work")

            // The tag pass also reaches work that carries one of these tags but was enqueued under
            // another unique name or without one.
            cancelAllWorkByTag("unique-sync-work")
            cancelAllWorkByTag("unique-analysed-samples-work")
            cancelAllWorkByTag("unique-steps-work")
            cancelAllWorkByTag("unique-keep-alive-work")
            cancelAllWorkByTag("unique-events-upload-work")
            cancelAllWorkByTag("unique-motion-measurements-work")
            cancelAllWorkByTag("unique-motion-measurements-oneshot-work")

            logger.i(TAG, "All scheduled work has been cancelled.")
        }
    }
}

/**
 * These values must stay identical to the literals inside SyncScheduler, since code using the
 * constants addresses the same unique names and tags.
 */
const val PULL_ANALYZED_SAMPLES_WORK_TAG = "unique-analysed-samples-work"
const val HEARTBEAT_WORK_TAG = "unique-keep-alive-work"
const val SYNC_BG_SAMPLES_WORK_TAG = "unique-sync-work"
const val SYNC_STEPS_WORK_TAG = "unique-steps-work"
const val EVENTS_UPLOAD_WORK_TAG = "unique-events-upload-work"
const val SYNC_MOTION_MEASUREMENTS_WORK_TAG = "unique-motion-measurements-work"
const val SYNC_MOTION_MEASUREMENTS_ONESHOT_WORK_TAG = "unique-motion-measurements-oneshot-work"
