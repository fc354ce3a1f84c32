package co.quaneno.android.core.internal.data.syncer

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.syncer.SyncScheduler.SyncConfigurations.Balanced
import co.quaneno.android.core.internal.data.syncer.SyncScheduler.SyncConfigurations.Custom
import co.quaneno.android.core.internal.data.syncer.SyncScheduler.SyncConfigurations.Efficient
import co.quaneno.android.core.internal.data.syncer.SyncScheduler.SyncConfigurations.Enhanced
import java.util.concurrent.TimeUnit

/**
 * Object responsible for scheduling the sync as a periodic work.
 *
 * @param logger Instance of [LogHandler] for logging purposes.
 * @param context The context to access the [WorkManager] instance.
 */
internal class SyncScheduler(
    private val context: Context,
    private val logger: LogHandler
) {
    /**
     * Schedules the sync with the provided configurations.
     *
     * @param configurations The configurations for the sync.
     */
    fun scheduleSync(configurations: SyncConfigurations) {
        val (interval, timeUnit, constraints) = configurations.toWorkConfigurations()

        logger.i(TAG, "Scheduling sync with interval: $interval $timeUnit")

        // WorkManager raises any periodic interval below 15 minutes to 15 minutes, so a Custom
        // interval shorter than that runs every 15 minutes. A retry from the worker waits 10
        // minutes, then doubles each time: 10, 20, 40 minutes and so on.
        val syncRequest = PeriodicWorkRequestBuilder<SyncWorker>(interval, timeUnit)
            .addTag(SYNC_BG_SAMPLES_WORK_TAG)
            .setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10, TimeUnit.MINUTES
            )
            .build()

        logger.d(TAG, "Start periodic sync with constraints: $constraints")

        // Cancel any existing periodic sync work and start a new one
        WorkManager.getInstance(context).cancelAllWorkByTag(SYNC_BG_SAMPLES_WORK_TAG)
        // The unique work name is the same string as the tag. The cancel above leaves no live work
        // under it, so this request starts with the new interval and constraints.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            SYNC_BG_SAMPLES_WORK_TAG,
            ExistingPeriodicWorkPolicy.UPDATE,
            syncRequest
        )
    }

    fun schedulePeriodicPull() {
        logger.i(TAG, "Scheduling periodic pull of analysed samples")

        // Constraints for the analysis worker
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresStorageNotLow(true)
            .build()

        // periodically pull the analysed samples
        val repeatInterval = ANALYZED_BG_PULL_INTERVAL
        // 15 minutes is the shortest periodic interval WorkManager allows.
        val repeatIntervalTimeUnit = TimeUnit.MINUTES
        val periodicWorkRequest = PeriodicWorkRequestBuilder<AnalysedSamplesWorker>(
            repeatInterval = repeatInterval,
            repeatIntervalTimeUnit
        ).setConstraints(constraints)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                10, TimeUnit.MINUTES
            )
            .build()

        // Cancel any existing periodic pull work and start a new one
        WorkManager.getInstance(context).cancelAllWorkByTag(PULL_ANALYZED_SAMPLES_WORK_TAG)
        // Uses the same cancel-then-enqueue pattern as scheduleSync, so calling this again
        // replaces the pull instead of adding a second one.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PULL_ANALYZED_SAMPLES_WORK_TAG,
            ExistingPeriodicWorkPolicy.UPDATE,
            periodicWorkRequest
        )
    }

    /**
     * Converts the SyncConfigurations to interval and Constraints.
     */
    private fun SyncConfigurations.toWorkConfigurations(): Triple<Long, TimeUnit, Constraints> {
        // The when covers every case of the sealed interface, so a new configuration will not
        // compile until it gets an interval here.
        val interval = when (this) {
            is Custom -> this.interval
            Enhanced -> ENHANCED_TIME_INTERVAL_MINUTES
            Balanced -> BALANCED_TIME_INTERVAL_MINUTES
            Efficient -> EFFICIENT_TIME_INTERVAL_MINUTES
        }
        // Preset intervals are in minutes. For example, Efficient is 24 * 60 = 1440 minutes, which
        // is one run per day.
        val timeUnit = if (this is Custom) this.timeUnit else TimeUnit.MINUTES
        // Constraints come from a separate when, so the interval and the constraints of one preset
        // must be kept in step by hand.
        val constraints = this.asWorkConstraints()

        return Triple(interval, timeUnit, constraints)
    }

    /**
     * Converts the SyncConfigurations to Constraints.
     */
    private fun SyncConfigurations.asWorkConstraints(): Constraints = when (this) {
        Enhanced -> scheduleEnhancedSync()
        Balanced -> scheduleBalancedSync()
        Efficient -> scheduleEfficientSync()
        is Custom -> scheduleCustomSync(this)
    }

    /**
     * Schedules a custom sync with the provided configurations.
     *
     * @param customConfig The custom configurations for the sync.
     * @return The Constraints for the custom sync.
     */
    private fun scheduleCustomSync(customConfig: Custom): Constraints {
        // UNMETERED accepts any unmetered network, not only Wi-Fi.
        return Constraints.Builder()
            .setRequiredNetworkType(if (customConfig.requireWifi) NetworkType.UNMETERED else NetworkType.CONNECTED)
            .setRequiresCharging(customConfig.requirePowerLink)
            .build()
    }

    /**
     * Schedules an enhanced sync, on any connected network.
     *
     * @return The Constraints for the enhanced sync.
     */
    private fun scheduleEnhancedSync(): Constraints {
        // Enhanced only needs connectivity. It runs on battery, even when the battery is low.
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(false)
            .setRequiresBatteryNotLow(false) // accept syncing in ultra-low battery state
            .build()
    }

    /**
     * Schedules a balanced sync, that requires a network connection and charging.
     *
     * @return The Constraints for the balanced sync.
     */
    private fun scheduleBalancedSync(): Constraints {
        // Balanced waits for charging but accepts any connected network.
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(true)
            .setRequiresBatteryNotLow(false) // accept syncing in ultra-low battery state
            .build()
    }


    /**
     * Schedules an efficient sync, that require unmetered network and charging.
     *
     * @return The Constraints for the efficient sync.
     */
    private fun scheduleEfficientSync(): Constraints {
        // The second setRequiredNetworkType replaces the first, so the effective requirement is
        // UNMETERED.
        return Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiredNetworkType(NetworkType.UNMETERED)
            .setRequiresCharging(true)
            .setRequiresBatteryNotLow(true) // do not sync in ultra-low battery state
            .build()
    }

    /**
     * Class representing the sync configurations to be used, pre defined or custom.
     */
    sealed interface SyncConfigurations {
        /**
         * Enhanced sync configuration, with 15 minutes interval, requiring only a network connection.
         */
        data object Enhanced : SyncConfigurations

        /**
         * Balanced sync configuration, with 60 minutes interval and requires charging.
         */
        data object Balanced : SyncConfigurations

        /**
         * Efficient sync configuration, with 24 hours interval, and good battery level.
         */
        data object Efficient : SyncConfigurations

        /**
         * Custom sync configuration, with pre defined time interval for periodic sync.
         *
         * @property interval The interval for the periodic sync.
         * @property timeUnit The time unit for the interval.
         * @property requirePowerLink Whether the sync should require charging.
         * @property requireWifi Whether the sync should require WiFi.
         */
        data class Custom(
            val interval: Long,
            val timeUnit: TimeUnit,
            val requirePowerLink: Boolean,
            val requireWifi: Boolean
        ) : SyncConfigurations
    }

    private companion object {
        private val TAG: String = SyncScheduler::class.java.simpleName ?: "SyncScheduler"
    }
}

/**
 * Unique tag associated to the sync work.
 */
private const val SYNC_BG_SAMPLES_WORK_TAG = "unique-sync-work"

/**
 * Unique tag associated to the pull of the Analysed Samples work.
 */
private const val PULL_ANALYZED_SAMPLES_WORK_TAG = "unique-analysed-samples-work"

/**
 * Sync every [ENHANCED_TIME_INTERVAL_MINUTES] minutes.
 */
private const val ENHANCED_TIME_INTERVAL_MINUTES = 15L

/**
 * Sync every [BALANCED_TIME_INTERVAL_MINUTES] minutes.
 */
private const val BALANCED_TIME_INTERVAL_MINUTES = 60L

/**
 * Sync every [EFFICIENT_TIME_INTERVAL_MINUTES] minutes.
 */
private const val EFFICIENT_TIME_INTERVAL_MINUTES = 24 * 60L

/**
 * Internal interval to pull the analyzed samples.
 */
private const val ANALYZED_BG_PULL_INTERVAL = 15L // every 15 minutes
