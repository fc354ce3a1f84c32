package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import co.quaneno.android.core.internal.LogHandler
import java.util.concurrent.TimeUnit

/**
 * Manages scheduling and cancellation of periodic walk data synchronization and analysis retrieval tasks.
 *
 * This class utilizes WorkManager to schedule tasks that synchronize walk data in the background
 * and pull analysed results. It supports various synchronization configurations
 * such as enhanced, balanced, efficient, and custom schedules.
 *
 * Key Responsibilities:
 *  - Schedule periodic synchronization of walk data using `WalksSyncWorker`.
 *  - Schedule pulling of analysed walk results using `AnalysedSamplesWorker`.
 *  - Define work request constraints like network type, charging state, and battery levels.
 *  - Cancel all scheduled work tasks for synchronization and data pulling.
 *
 * @property context Application context for accessing WorkManager instances.
 * @property logger Logger for tracking events and debugging during worker scheduling.
 */
internal class WalksSyncScheduler(
   private val context: Context,
   private val logger: LogHandler
) {
   /**
    * Schedules a periodic synchronization of walk data based on the specified configuration.
    *
    * @param configurations The configuration defining how and when the sync should occur.
    */
   fun scheduleSync(configurations: SyncConfigurations) {
      val (workInterval, workTimeUnit, workConstraints) = configurations.toWorkConfigurations()

      logger.i(TAG, "Scheduling sync with interval: $workInterval $workTimeUnit")

      // WorkManager raises periodic intervals below 15 minutes to 15 minutes, so a shorter Custom
      // interval runs at 15 minutes.
      val workRequest = PeriodicWorkRequest.Builder(
         WalksSyncWorker::class.java,
         workInterval,
         workTimeUnit
      ).addTag(SYNC_BG_SAMPLES_WORK_TAG)
         .setConstraints(workConstraints)
         .setBackoffCriteria(
            BackoffPolicy.EXPONENTIAL,
            10,
            TimeUnit.MINUTES
         ).build()
      logger.d(TAG, "Start periodic sync with constraints: $workConstraints")

      // Cancelling by tag first stops any existing work with this tag, so the new request replaces
      // it instead of being merged by the UPDATE policy. The same string serves as both tag and
      // unique work name.
      WorkManager.getInstance(context).cancelAllWorkByTag(SYNC_BG_SAMPLES_WORK_TAG)
      WorkManager.getInstance(context).enqueueUniquePeriodicWork(
         SYNC_BG_SAMPLES_WORK_TAG,
         ExistingPeriodicWorkPolicy.UPDATE,
         workRequest
      )
   }

   /**
    * Schedules a periodic pull of analysed walks from the backend to the on-device storage.
    *
    * This method uses WorkManager to enqueue a periodic task that processes analysed samples
    * asynchronously. It cancels any existing tasks with the same tag and enqueues a unique
    * periodic work request based on the specified constraints and intervals.
    */
   fun schedulePeriodicPull() {
      logger.i(TAG, "Scheduling periodic pull of analysed samples")
      // The pull ignores the sync configuration. It always runs every 15 minutes, needs any
      // network connection, and waits while storage is low.
      val workRequest = PeriodicWorkRequestBuilder<AnalysedSamplesWorker>(
         ANALYZED_BG_PULL_INTERVAL,
         TimeUnit.MINUTES
      )
         .setConstraints(
            Constraints.Builder()
               .setRequiredNetworkType(NetworkType.CONNECTED)
               .setRequiresStorageNotLow(true)
               .build()
         )
         .setBackoffCriteria(
            BackoffPolicy.EXPONENTIAL,
            10,
            TimeUnit.MINUTES
         )
         .build()

      // The existing pull work is cancelled first so the new request fully replaces it, as in
      // scheduleSync.
      WorkManager.getInstance(context).cancelAllWorkByTag(PULL_ANALYZED_SAMPLES_WORK_TAG)
      WorkManager.getInstance(context).enqueueUniquePeriodicWork(
         PULL_ANALYZED_SAMPLES_WORK_TAG,
         ExistingPeriodicWorkPolicy.UPDATE,
         workRequest,
      )
   }

   /**
    * Converts the specified SyncConfigurations into WorkManager configurations.
    *
    * @return A Triple containing:
    *         - A Long representing the repeat interval,
    *         - A TimeUnit representing the time unit for the repeat interval,
    *         - A Constraints object representing the work constraints for the scheduled task.
    */
   private fun SyncConfigurations.toWorkConfigurations(): Triple<Long, TimeUnit, Constraints> {
      val repeatInterval = when (this) {
         is SyncConfigurations.Custom -> interval
         // Preset intervals are 15, 60 and 1440 minutes, that is, up to once a day.
         SyncConfigurations.Enhanced -> ENHANCED_TIME_INTERVAL_MINUTES
         SyncConfigurations.Balanced -> BALANCED_TIME_INTERVAL_MINUTES
         SyncConfigurations.Efficient -> EFFICIENT_TIME_INTERVAL_MINUTES
      }

      // Only Custom carries its own unit. For example, Custom(2, HOURS) repeats every 2 hours,
      // while Balanced repeats every 60 minutes.
      val repeatIntervalTimeUnit =
         if (this is SyncConfigurations.Custom) timeUnit else TimeUnit.MINUTES
      return Triple(repeatInterval, repeatIntervalTimeUnit, getWorkConstraints())
   }

   /**
    * Retrieves the work constraints associated with the current synchronization configuration.
    *
    * @return The set of work constraints based on the current sync configuration.
    */
   private fun SyncConfigurations.getWorkConstraints(): Constraints {
      // The when is exhaustive over the sealed interface, so a new configuration will not compile
      // until it has constraints here.
      return when (this) {
         SyncConfigurations.Enhanced -> scheduleEnhancedSync()
         SyncConfigurations.Balanced -> scheduleBalancedSync()
         SyncConfigurations.Efficient -> scheduleEfficientSync()
         is SyncConfigurations.Custom -> scheduleCustomSync()
      }
   }

   /**
    * Defines the work constraints for a custom synchronization configuration.
    *
    * @return The Constraints object based on the custom sync configuration.
    */
   private fun SyncConfigurations.Custom.scheduleCustomSync(): Constraints {


      // requirePowerLink maps to the charging constraint. The battery-level constraint is left at
      // its default.
      return Constraints.Builder()
         .setRequiredNetworkType(
            if (requireWifi) {
               // UNMETERED is satisfied by any unmetered network, not Wi-Fi alone.
               NetworkType.UNMETERED
            } else {
               NetworkType.CONNECTED
            }
         )
         .setRequiresCharging(requirePowerLink)
         .build()
   }

   /**
    * Defines the work constraints for a enhanced synchronization configuration.
    *
    * @return The Constraints object based on the enhanced sync configuration.
    */
   private fun scheduleEnhancedSync(): Constraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .setRequiresCharging(false)
      .setRequiresBatteryNotLow(false)
      .build()

   /**
    * Defines the work constraints for a balanced synchronization configuration.
    *
    * @return The Constraints object based on the balanced sync configuration.
    */
   private fun scheduleBalancedSync(): androidx.work.Constraints =
      androidx.work.Constraints.Builder()
         .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
         .setRequiresCharging(true)
         .setRequiresBatteryNotLow(false)
         .build()

   /**
    * Defines the work constraints for a efficient synchronization configuration.
    *
    * @return The Constraints object based on the efficient sync configuration.
    */
   private fun scheduleEfficientSync(): Constraints =
      Constraints.Builder()
         .setRequiredNetworkType(NetworkType.CONNECTED)
         .setRequiredNetworkType(NetworkType.UNMETERED)
         .setRequiresCharging(true)
         .setRequiresBatteryNotLow(true)
         .build()

   /**
    * Cancels all scheduled synchronization and pull tasks managed by WorkManager.
    *
    * This method retrieves the WorkManager instance and cancels all work tasks
    * associated with the specified tags for synchronization and pull operations.
    */
   fun cancelAll() {
      val workManager = WorkManager.getInstance(context)

      logger.i(TAG, "Cancelling all sync and pull tasks managed by SyncScheduler.")
      // This also removes the sync request enqueued by scheduleSync, because that request is
      // tagged with this same string.
      workManager.cancelAllWorkByTag(SYNC_BG_SAMPLES_WORK_TAG)
      workManager.cancelAllWorkByTag(PULL_ANALYZED_SAMPLES_WORK_TAG)
      logger.i(TAG, "All scheduled work has been cancelled.")
   }

   /**
    * Represents various configurations for synchronization tasks.
    */
   internal sealed interface SyncConfigurations {
      /**
       * Represents an enhanced synchronization configuration.
       *
       * This configuration is designed for scenarios that demand a high frequency of synchronization.
       */
      data object Enhanced : SyncConfigurations

      /**
       * Represents a balanced synchronization configuration.
       *
       * This configuration aims to balance battery usage and data freshness, suitable for typical use cases.
       */
      data object Balanced : SyncConfigurations

      /**
       * Represents an efficient synchronization configuration.
       *
       * This configuration optimizes for battery savings and manageable data freshness, ideal for energy-conscious scenarios.
       */
      data object Efficient : SyncConfigurations

      /**
       * Represents a custom synchronization configuration with specific constraints on power, network, and intervals.
       *
       * This configuration allows for fine-tuning synchronization behavior to meet unique requirements.
       *
       * @property requirePowerLink Specifies if the worker should only run if the device is connected to a power source.
       * @property requireWifi Specifies if the worker should only run when the device is connected to a Wi-Fi network.
       * @property interval The frequency of synchronization, defined in terms of the `timeUnit`.
       * @property timeUnit The time unit for the `interval` property (e.g., SECONDS, MINUTES).
       */
      data class Custom(
         val interval: Long,
         val timeUnit: TimeUnit,
         val requirePowerLink: Boolean,
         val requireWifi: Boolean,
      ) : SyncConfigurations
   }

   private companion object {
      val TAG = WalksSyncScheduler::class.java.simpleName ?: "SyncScheduler"
   }
}

/**
 * 15 minutes is the shortest period WorkManager allows for periodic work.
 */
private const val ANALYZED_BG_PULL_INTERVAL = 15L // in minutes

/**
 * Constants for synchronization time intervals.
 *
 * These values define default time intervals
 * for various synchronization strategies, expressed in minutes.
 */
/**
 * Time interval for enhanced synchronizations in minutes.
 *
 * This constant is used for scenarios where frequent syncs are essential.
 */
private const val ENHANCED_TIME_INTERVAL_MINUTES = 15L

/**
 * Time interval for balanced synchronizations in minutes.
 *
 * This constant is used for scenarios that balance between frequency and battery consumption.
 */
private const val BALANCED_TIME_INTERVAL_MINUTES = 60L

/**
 * Time interval for efficient synchronizations in minutes.
 *
 * This constant is used for scenarios that prioritize battery consumption less frequent syncs.
 */
private const val EFFICIENT_TIME_INTERVAL_MINUTES = 1440L

/**
 * Key used to identify the background work for periodically syncing raw samples.
 */
private const val SYNC_BG_SAMPLES_WORK_TAG = "unique-sync-work"

/**
 * Key used to identify the background work for periodically pulling analysed samples.
 */
private const val PULL_ANALYZED_SAMPLES_WORK_TAG = "unique-analysed-samples-work"
