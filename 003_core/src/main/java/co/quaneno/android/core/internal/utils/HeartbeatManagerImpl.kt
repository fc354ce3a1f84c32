/*
 * Gathers a snapshot of app, SDK and device state into one map and sends it as a heartbeat, both
 * to the auth repository as device info and to the logger. sendHeartbeat calls
 * buildHeartbeatProperties, which reads PreferenceManager, SdkRuntimeContext,
 * BackgroundOrchestrator and several system services, and adds API-specific keys only when SDK_INT
 * allows them. On Android 10 and later it also compares the activity recognition permission with
 * the value saved by the previous heartbeat and then saves the new value, so each heartbeat writes
 * that preference.
 */
package co.quaneno.android.core.internal.utils

import android.Manifest
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock

import androidx.core.content.ContextCompat

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import co.quaneno.android.core.internal.background.BackgroundOrchestratorImpl
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent

import java.util.concurrent.TimeUnit

internal class HeartbeatManagerImpl(
    private val appContext: Context,
    private val authRepo: AuthRepository,
    private val logger: OSTLogHandler,
    private val preferenceManager: PreferenceManager,
    private val backgroundOrchestrator: BackgroundOrchestrator,
    private val runtimeContext: SdkRuntimeContext
) : HeartbeatManager, OSTCoreKoinComponent {

    companion object {
        private val TAG = HeartbeatManagerImpl::class.java.simpleName ?: "HeartbeatManagerImpl"
    }

    /**
     * If updateDeviceInfo throws, the exception leaves this suspend function and the heartbeat is
     * not logged.
     */
    override suspend fun sendHeartbeat(origin: HeartbeatOrigin) {
        val analyticsProps = buildHeartbeatProperties(origin)

        authRepo.updateDeviceInfo(analyticsProps)
        logger.i(TAG, "heartbeat", analyticsProps)
    }

    /**
     * The key set varies by API level and stored values: nullable preferences that are unset are
     * left out rather than stored as null, because the map does not accept null values.
     */
    private fun buildHeartbeatProperties(origin: HeartbeatOrigin): Map<String, Any> {
        val properties = mutableMapOf<String, Any>()

        // Core origin
        properties["origin"] = origin.name
        properties["android_os_version"] = Build.VERSION.SDK_INT

        // SDK metadata
        properties["installation_uuid"] = preferenceManager.installationUUID
        preferenceManager.appVersionCode?.let { properties["app_version_code"] = it }
        preferenceManager.appVersionName?.let { properties["app_version_name"] = it }
        // A firstSeen of zero or less counts as unset and the key is left out. For example, a
        // firstSeen of 3 days and 5 hours ago gives 3, because toDays truncates.
        preferenceManager.firstSeen.let { if (it > 0) properties["sdk_age_days"] = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - it) }
        properties["process_uuid"] = runtimeContext.processUuid
        // Unlike the other numeric values, this one is sent as a string.
        properties["process_start_time_millis"] = runtimeContext.processStartTime.toString()
        // Boot time is wall-clock time minus the time since boot. For example, now 1,000,000 ms
        // and elapsedRealtime 400,000 ms give 600,000. Changing the device clock shifts this
        // value.
        properties["device_boot_time_millis"] = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        // SDK state
        properties["sdk_bg_opt_in"] = preferenceManager.optInBackgroundMonitoring
        // Reads the state flow's value at the moment the heartbeat is built, not a later update.
        properties["sdk_bg_initialized"] = backgroundOrchestrator.activated.value

        // Device state
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        properties["isDeviceIdleMode"] = powerManager.isDeviceIdleMode
        properties["permission_ignore_battery_optimization"] = powerManager.isIgnoringBatteryOptimizations(appContext.packageName)
        // Background restrictions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            properties["isBackgroundRestricted"] = activityManager.isBackgroundRestricted
        }

        // Permissions
        properties["permission_notifications"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            // Before Android 13 there is no runtime notification permission, so the value is
            // reported as granted.
            true
        }
        // The permission audit runs only inside this check, so on older devices the stored
        // permission state is never updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val activityRecognitionGranted = activityRecognitionPermissionGranted(appContext)
            properties["permission_activity_recognition"] = activityRecognitionGranted
            auditPermissionChurn(activityRecognitionGranted)
        }
        // App usage patterns
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val usageStatsManager = appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            // The standby bucket is sent as the raw int constant from the platform.
            val bucket = usageStatsManager.appStandbyBucket
            properties["app_standby_bucket"] = bucket
        }

        return properties
    }
    /**
     * Logs only when the stored state is true and the current state is false. A stored null (no
     * earlier heartbeat) or a change from false to true logs nothing. The stored value is
     * overwritten on every call, so a revocation is reported once. The warning uses
     * BackgroundOrchestratorImpl's tag, not this class's.
     */
    private fun auditPermissionChurn(currentActivityRecognitionGranted: Boolean) {
        val previousActivityRecognitionGranted = preferenceManager.activityRecognitionPermissionState
        if (previousActivityRecognitionGranted == true && !currentActivityRecognitionGranted) {
            logger.w(
                BackgroundOrchestratorImpl.TAG, "permission_revoked_by_user", mapOf(
                    "permission" to "ACTIVITY_RECOGNITION",
                    "previous_state" to "granted",
                    "current_state" to "denied",
                    "permission_change_type" to "user_revoked"
                )
            )
        }
        // Store current state for future comparisons
        preferenceManager.activityRecognitionPermissionState = currentActivityRecognitionGranted
    }
}
