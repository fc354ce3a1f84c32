/*
 * Runs as a WorkManager job that refreshes configuration, uploads collected background data and
 * motion measurements, then reports the app's permission states as analytics events. safeDoWork
 * runs these steps in a fixed order inside one try block and turns failures into a retry or a
 * final failure based on the attempt count. trackAllPermissionsStatus checks each permission the
 * running OS version supports and hands each result to trackPermissionStatus, which sends one
 * event per permission.
 */
package co.quaneno.android.core.internal.data.syncer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager

import androidx.core.content.ContextCompat
import androidx.work.WorkerParameters

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository

import java.util.concurrent.CancellationException

import org.koin.core.component.inject

class WalksSyncWorker(appContext: Context, workerParams: WorkerParameters) :
    OSTBaseWorker(appContext, workerParams) {

    private val logger: OSTLogHandler by inject()
    private val bgRepository: BgRepository by inject()
    private val analyticsHandler: OSTAnalyticsHandler by inject()
    private val configRepository: ConfigRepository by inject()
    private val motionMeasurementRepository: MotionMeasurementRepository by inject()

    /**
     * Any exception stops the remaining steps, so a failed data sync also skips permission
     * tracking, and a retry reruns the whole chain from the config refresh.
     */
    override suspend fun safeDoWork(): Result =
        try {
            logger.i(TAG, "worker_started syncing background and in-app samples")
            configRepository.refresh("Sync worker")
            bgRepository.syncCollectedData()
            motionMeasurementRepository.sync()
            trackAllPermissionsStatus()
            Result.success().also {
                this.logger.i(
                    TAG,
                    "worker_success - $TAG"
                )
            }
        } catch (e: Exception) {
            // Cancellation is rethrown rather than turned into a Result, so a stopped job is never
            // reported as a retry or a failure.
            if (e is CancellationException) {
                logger.e(TAG, "worker_cancelled", e)
                throw e
            }
            logger.e(TAG, "worker_failed attempt $runAttemptCount", e)
            when {
                // runAttemptCount is 0 on the first run, so failures on attempts 0, 1 and 2 are
                // retried and a failure on attempt 3 ends the job.
                runAttemptCount < 3 -> Result.retry()
                else -> {
                    logger.e(TAG, "worker_retry_limit_reached", e)
                    Result.failure()
                }
            }
        }

    /**
     * Only checks that exist on the device's API level are reported, so an Android 9 device sends
     * just the battery event.
     */
    fun trackAllPermissionsStatus() {
        // Activity Recognition (Android 10+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val arStatus = if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACTIVITY_RECOGNITION
                ) == PackageManager.PERMISSION_GRANTED
            ) "granted" else "denied"
            trackPermissionStatus("activity_recognition", arStatus)
        }

        // Notifications (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notifStatus = if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) "granted" else "denied"
            trackPermissionStatus("post_notifications", notifStatus)
        }

        // Battery Optimization check
        val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        // "granted" here means the app is exempt from battery optimizations.
        val isIgnoringOptimizations = powerManager.isIgnoringBatteryOptimizations(applicationContext.packageName)
        val batteryStatus = if (isIgnoringOptimizations) "granted" else "denied"
        trackPermissionStatus("battery_optimization", batteryStatus)
    }



    /**
     * The event name gets a "_status" suffix, so "post_notifications" becomes
     * "post_notifications_status". A null status sends the event with an empty properties map.
     */
    private fun trackPermissionStatus(permissionName: String, status: String?) {
        val properties = buildMap {
            if (status != null)
                put("status", status)
        }
        analyticsHandler.trackEvent(
            eventName = "${permissionName}_status",
            properties = properties,
            external = true
        )
    }

    companion object {
        private val TAG: String = WalksSyncWorker::class.java.simpleName ?: "WalksSyncWorker"
    }
}
