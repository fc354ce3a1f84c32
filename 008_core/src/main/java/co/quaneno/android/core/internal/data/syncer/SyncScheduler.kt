/*
 * Registers periodic WorkManager jobs for walk sync, step sync, the analysed-sample pull, a
 * heartbeat and three log-upload queues, and cancels them or logs their progress. Each job is
 * enqueued as unique periodic work whose name is also added as its tag, using the UPDATE policy,
 * so scheduling again changes the existing job instead of adding a second one. The walk and step
 * syncs take their interval and constraints from an OSTSyncConfigurations preset or custom value.
 * The other jobs use fixed four-hour periods. Flex windows come from a shared helper that sizes
 * them to a third of the period.
 */
package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.models.LogLevel
import java.util.concurrent.TimeUnit

/**
 * Period in hours for the analysed-sample pull.
 */
private const val ANALYZED_BG_PULL_INTERVAL = 4L

/**
 * Period in hours for the heartbeat and also for all three pending-event uploads.
 */
private const val KEEP_ALIVE_INTERVAL = 4L

/**
 * Preset periods in minutes: 15 (the smallest periodic interval WorkManager allows), 60 and 1440,
 * which is one day.
 */
internal const val ENHANCED_TIME_INTERVAL_MINUTES = 15L

internal const val BALANCED_TIME_INTERVAL_MINUTES = 60L

internal const val EFFICIENT_TIME_INTERVAL_MINUTES = 1440L

/**
 * Each value below serves both as the unique work name and as the tag on the request, so
 * cancelUniqueWork and cancelAllWorkByTag can each find the job.
 */
internal const val PULL_ANALYZED_SAMPLES_WORK_TAG = "unique-analysed-samples-work"

internal const val KEEP_ALIVE_WORK_TAG = "unique-keep-alive-work"

internal const val SYNC_BG_SAMPLES_WORK_TAG = "unique-sync-work"

internal const val SYNC_STEPS_WORK_TAG = "unique-steps-work"

internal const val PENDING_EVENTS_WORK_TAG = "unique-pending-events-work"

internal const val PENDING_ERROR_LOGS_WORK_TAG = "unique-pending-error-logs-work"

internal const val PENDING_DEBUG_LOGS_WORK_TAG = "unique-pending-debug-logs-work"

class SyncScheduler(private val context: Context, private val logger: OSTLogHandler) {

  /**
   * The work runs in the last flex window of each period, with exponential retry backoff starting
   * at 10 minutes. Any exception while building or enqueueing is logged and swallowed, so callers
   * never see a failure.
   */
  fun scheduleStepsSyncWorker(configurations: OSTSyncConfigurations) {
    val (repeatInterval, timeUnit, constraints) = configurations.toWorkConfigurations()

    logger.i(TAG, "Scheduling steps sync with interval: $repeatInterval $timeUnit")
    try {
      val flexInterval =
        calculateFlexInterval(
          repeatInterval = repeatInterval,
          repeatTimeUnit = timeUnit,
        )

      val stepsSyncWorkRequest =
        PeriodicWorkRequestBuilder<StepsSyncWorker>(
            repeatInterval,
            timeUnit,
            flexInterval.duration,
            flexInterval.timeUnit,
          )
          .addTag(SYNC_STEPS_WORK_TAG)
          .setConstraints(constraints)
          .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
          .build()

      WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(
          SYNC_STEPS_WORK_TAG,
          ExistingPeriodicWorkPolicy.UPDATE,
          stepsSyncWorkRequest,
        )

      logger.d(TAG, "Enqueued StepsSyncWorker for periodic step synchronization.")
    } catch (e: Exception) {
      logger.e(TAG, "Failed to schedule StepsSyncWorker.", e)
    }
  }

  /**
   * Builds the walks sync the same way as the steps sync, but without a try/catch, so an exception
   * from the builder or WorkManager reaches the caller.
   */
  fun scheduleSync(configurations: OSTSyncConfigurations) {
    val (repeatInterval, timeUnit, constraints) = configurations.toWorkConfigurations()

    logger.i(TAG, "Scheduling sync with interval: $repeatInterval $timeUnit")
    val flexInterval =
      calculateFlexInterval(
        repeatInterval = repeatInterval,
        repeatTimeUnit = timeUnit,
      )

    val syncRequest =
      PeriodicWorkRequestBuilder<WalksSyncWorker>(
          repeatInterval,
          timeUnit,
          flexInterval.duration,
          flexInterval.timeUnit,
        )
        .addTag(SYNC_BG_SAMPLES_WORK_TAG)
        .setConstraints(constraints)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
        .build()

    logger.d(
      TAG,
      "Start periodic sync with constraints: $constraints, flex: ${flexInterval.duration} ${flexInterval.timeUnit}",
    )
    WorkManager.getInstance(context)
      .enqueueUniquePeriodicWork(
        SYNC_BG_SAMPLES_WORK_TAG,
        ExistingPeriodicWorkPolicy.UPDATE,
        syncRequest,
      )
  }

  /**
   * Pulls analysed samples every 4 hours with an 80-minute flex window (240 / 3). It needs a
   * network connection and storage that is not low.
   */
  fun schedulePeriodicPull() {
    logger.i(TAG, "Scheduling periodic pull of analysed samples")

    val flexInterval =
      calculateFlexInterval(
        repeatInterval = ANALYZED_BG_PULL_INTERVAL,
        repeatTimeUnit = TimeUnit.HOURS,
      )

    val periodicWorkRequest =
      PeriodicWorkRequestBuilder<AnalysedSamplesWorker>(
          repeatInterval = ANALYZED_BG_PULL_INTERVAL,
          repeatIntervalTimeUnit = TimeUnit.HOURS,
          flexTimeInterval = flexInterval.duration,
          flexTimeIntervalUnit = flexInterval.timeUnit,
        )
        .addTag(PULL_ANALYZED_SAMPLES_WORK_TAG)
        .setConstraints(
          Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresStorageNotLow(true)
            .build()
        )
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
        .build()

    WorkManager.getInstance(context)
      .enqueueUniquePeriodicWork(
        PULL_ANALYZED_SAMPLES_WORK_TAG,
        ExistingPeriodicWorkPolicy.UPDATE,
        periodicWorkRequest,
      )
  }

  /**
   * Keep-alive job on a 4-hour period with an 80-minute flex window. It needs only a network
   * connection, and its log entry is structured with a worker_type field instead of free text.
   */
  fun scheduleHeartbeat() {

    logger.i(TAG, "worker_scheduled", mapOf("worker_type" to "keep_alive"))

    val flexInterval =
      calculateFlexInterval(
        repeatInterval = KEEP_ALIVE_INTERVAL,
        repeatTimeUnit = TimeUnit.HOURS,
      )

    val periodicWorkRequest =
      PeriodicWorkRequestBuilder<HeartbeatWorker>(
          repeatInterval = KEEP_ALIVE_INTERVAL,
          repeatIntervalTimeUnit = TimeUnit.HOURS,
          flexTimeInterval = flexInterval.duration,
          flexTimeIntervalUnit = flexInterval.timeUnit,
        )
        .addTag(KEEP_ALIVE_WORK_TAG)
        .setConstraints(
          Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        )
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
        .build()

    WorkManager.getInstance(context)
      .enqueueUniquePeriodicWork(
        KEEP_ALIVE_WORK_TAG,
        ExistingPeriodicWorkPolicy.UPDATE,
        periodicWorkRequest,
      )
  }

  /**
   * Each variant schedules the same worker under its own unique name, so the three queues run and
   * cancel independently. The level ranges are INFO through WARNING, ERROR through CRITICAL, and
   * DEBUG alone.
   */
  fun schedulePendingEventsSync() = schedulePendingEventsSync(PENDING_EVENTS_WORK_TAG, LogLevel.INFO..LogLevel.WARNING)

  fun schedulePendingErrorLogsSync() = schedulePendingEventsSync(PENDING_ERROR_LOGS_WORK_TAG, LogLevel.ERROR..LogLevel.CRITICAL)

  fun schedulePendingDebugLogsSync() = schedulePendingEventsSync(PENDING_DEBUG_LOGS_WORK_TAG, LogLevel.DEBUG..LogLevel.DEBUG)

  /** Periodic [PendingEventsSyncWorker] for the stored events whose level is in [levels]. */
  private fun schedulePendingEventsSync(tag: String, levels: ClosedRange<LogLevel>) {
    logger.i(TAG, "worker_scheduled", mapOf("worker_type" to tag))
    // Unlike the other jobs, this one sets no flex interval and no network constraint, only
    // storage not low. The range bounds go to the worker as enum names under the MIN_LEVEL and
    // MAX_LEVEL keys.
    val request =
      PeriodicWorkRequestBuilder<PendingEventsSyncWorker>(KEEP_ALIVE_INTERVAL, TimeUnit.HOURS)
        .setInputData(workDataOf(MIN_LEVEL to levels.start.name, MAX_LEVEL to levels.endInclusive.name))
        .addTag(tag)
        .setConstraints(Constraints.Builder().setRequiresStorageNotLow(true).build())
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.MINUTES)
        .build()
    WorkManager.getInstance(context).enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.UPDATE, request)
  }

  /**
   * Monitors the status of work by its tag and logs the progress and outcome.
   *
   * @param tag The tag of the work to monitor.
   */
  suspend fun monitorWorkStatusByTag(tag: String) {
    // Collecting this flow does not end on its own, so the call suspends until the calling
    // coroutine is cancelled. Each emission re-logs every matching WorkInfo, so an unchanged state
    // can be logged many times.
    WorkManager.getInstance(context).getWorkInfosByTagFlow(tag).collect { workInfos ->
      workInfos.forEach { workInfo ->
        when (workInfo.state) {
          WorkInfo.State.ENQUEUED ->
            logger.i(TAG, "Work $tag is enqueued and waiting to run...")
          WorkInfo.State.RUNNING -> logger.d(TAG, "Work $tag is currently running...")
          WorkInfo.State.FAILED -> logger.d(TAG, "Work $tag has failed to complete successfully.")
          WorkInfo.State.SUCCEEDED ->
            logger.d(TAG, "Work $tag has completed successfully.")
          WorkInfo.State.CANCELLED ->
            logger.d(TAG, "Work $tag has been cancelled. ${workInfo.stopReason}")
          WorkInfo.State.BLOCKED ->
            logger.d(TAG, "Work $tag is blocked, possibly due to constraints...")
        }
      }
    }
  }

  /**
   * Converts [OSTSyncConfigurations] to a [Triple] of repeat interval, repeat interval time unit,
   * and [Constraints].
   */
  private fun OSTSyncConfigurations.toWorkConfigurations(): Triple<Long, TimeUnit, Constraints> {
    // Custom configurations keep their own interval and unit. Every preset is expressed in
    // minutes, for example Balanced gives (60, MINUTES, battery-not-low constraints).
    val repeatInterval =
      when (this) {
        is OSTSyncConfigurations.Custom -> this.interval
        is OSTSyncConfigurations.Enhanced -> ENHANCED_TIME_INTERVAL_MINUTES
        is OSTSyncConfigurations.Balanced -> BALANCED_TIME_INTERVAL_MINUTES
        is OSTSyncConfigurations.Efficient -> EFFICIENT_TIME_INTERVAL_MINUTES
      }

    val repeatIntervalTimeUnit =
      if (this is OSTSyncConfigurations.Custom) this.timeUnit else TimeUnit.MINUTES
    return Triple(first = repeatInterval, second = repeatIntervalTimeUnit, third = constraints())
  }

  /**
   * Maps each configuration kind to constraints. Efficient waits for charging, Balanced waits for
   * a battery that is not low, and Enhanced only needs a network.
   */
  private fun OSTSyncConfigurations.constraints(): Constraints {
    fun scheduleCustomSync(configurations: OSTSyncConfigurations.Custom): Constraints =
      Constraints.Builder()
        .setRequiredNetworkType(
          if (configurations.requireWifi) NetworkType.UNMETERED
          else NetworkType.CONNECTED
        )
        .setRequiresCharging(configurations.requirePowerLink)
        .build()

    fun scheduleEfficientSync(): Constraints =
      Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .setRequiresCharging(true)
        .build()

    fun scheduleBalancedSync(): Constraints =
      Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .setRequiresBatteryNotLow(true)
        .build()

    // Setting charging and battery-not-low to false matches the builder's defaults, so Enhanced
    // has a network requirement alone.
    fun scheduleEnhancedSync(): Constraints =
      Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .setRequiresCharging(false)
        .setRequiresBatteryNotLow(false)
        .build()

    return when (this) {
      is OSTSyncConfigurations.Custom -> this.let(::scheduleCustomSync)
      is OSTSyncConfigurations.Enhanced -> scheduleEnhancedSync()
      is OSTSyncConfigurations.Balanced -> scheduleBalancedSync()
      is OSTSyncConfigurations.Efficient -> scheduleEfficientSync()
    }
  }

  /**
   * Errors go to android.util.Log instead of the injected logger. The final "cancelled" message is
   * logged even when an exception stopped the loop partway through.
   */
  fun cancelAll() {
    val workManager = WorkManager.getInstance(context)
    logger.i(TAG, "Cancelling all sync and pull tasks managed by SyncScheduler.")

    try {
      // Cancels by unique name first, then by tag for the four main jobs, which also catches any
      // work that carries the tag under another name. The three pending-log jobs are cancelled by
      // unique name only.
      workManager.cancelUniqueWork(SYNC_BG_SAMPLES_WORK_TAG)
      workManager.cancelUniqueWork(PULL_ANALYZED_SAMPLES_WORK_TAG)
      workManager.cancelUniqueWork(SYNC_STEPS_WORK_TAG)
      workManager.cancelUniqueWork(KEEP_ALIVE_WORK_TAG)
      listOf(PENDING_EVENTS_WORK_TAG, PENDING_ERROR_LOGS_WORK_TAG, PENDING_DEBUG_LOGS_WORK_TAG).forEach(workManager::cancelUniqueWork)

      workManager.cancelAllWorkByTag(SYNC_BG_SAMPLES_WORK_TAG)
      workManager.cancelAllWorkByTag(PULL_ANALYZED_SAMPLES_WORK_TAG)
      workManager.cancelAllWorkByTag(SYNC_STEPS_WORK_TAG)
      workManager.cancelAllWorkByTag(KEEP_ALIVE_WORK_TAG)

    } catch (e: Exception) {
      Log.e(TAG, "Error canceling work: $e")
    }
    logger.i(TAG, "All scheduled work has been cancelled.")
  }

  /**
   * Cancels by tag, so every request that carries the tag stops, whatever its unique name.
   */
  fun cancelWorker(tag: String) {
    val workManager = WorkManager.getInstance(context)

    logger.i(TAG, "Cancelling worker with tag: $tag.")
    workManager.cancelAllWorkByTag(tag)
  }

  /**
   * Sets the flex window to a third of the period, with a floor that depends on the unit. For
   * example, 15 minutes gives 5, 60 minutes gives 20, 1440 minutes gives 480, and 4 hours becomes
   * 240 minutes, giving 80.
   */
  private fun calculateFlexInterval(
    repeatInterval: Long,
    repeatTimeUnit: TimeUnit,
  ): FlexInterval {

    return when (repeatTimeUnit) {
      TimeUnit.MINUTES -> {
        // The floor of 5 minutes matches WorkManager's smallest flex, so 12 / 3 = 4 is raised to
        // 5.
        val flexTimeInterval: Long = (repeatInterval / 3).coerceAtLeast(5L)

        FlexInterval(flexTimeInterval, TimeUnit.MINUTES)
      }
      TimeUnit.HOURS -> {
        // Hours are converted to minutes before dividing, so 1 hour gives 60 / 3 = 20, which the
        // floor raises to 30.
        val flexTimeInterval: Long = ((repeatInterval * 60L) / 3).coerceAtLeast(30L)

        FlexInterval(flexTimeInterval, TimeUnit.MINUTES)
      }
      else ->
        FlexInterval(
          (repeatInterval / 3).coerceAtLeast(1), // Fallback to 1 unit
          repeatTimeUnit,
        )
    }
  }

  companion object {
    private val TAG = SyncScheduler::class.java.simpleName ?: "WalksSyncScheduler"
  }
}
