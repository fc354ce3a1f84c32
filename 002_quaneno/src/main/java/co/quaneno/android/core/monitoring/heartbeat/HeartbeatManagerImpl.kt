/*
 * Gathers a snapshot of SDK, process, device and permission state into a map on every heartbeat,
 * then uses that one map twice: first as the device info update sent through the auth repository,
 * then as the extras of a HEARTBEAT analytics event. Values are read fresh from preferences, the
 * orchestrator and system services on each call, and nothing is cached between heartbeats.
 */
package co.quaneno.android.core.monitoring.heartbeat

import android.Manifest
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import androidx.core.content.ContextCompat
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.OSTAlwaysOnForegroundService
import co.quaneno.android.core.platform.auth.AuthRepository
import java.util.concurrent.TimeUnit

internal class HeartbeatManagerImpl(
    private val appContext: Context,
    private val authRepo: AuthRepository,
    private val logger: OSTLogHandler,
    private val preferenceManager: PreferenceManager,
    private val backgroundOrchestrator: BackgroundOrchestrator,
    private val runtimeContext: SdkRuntimeContext,
) : HeartbeatManager, OSTCoreKoinComponent {

    companion object {
        private val TAG = HeartbeatManagerImpl::class.java.simpleName ?: "HeartbeatManagerImpl"
    }

    /**
     * Runs the two steps in sequence, so if the device info update throws, the analytics event for
     * this heartbeat is never logged.
     */
    override suspend fun sendHeartbeat(origin: HeartbeatOrigin) {
        val analyticsProps = buildHeartbeatProperties(origin)

        // 1. Update repository with the device info
        authRepo.updateDeviceInfo(analyticsProps)

        // 2. Fire analytics
        logger.event(
            event = SdkEvent.HEARTBEAT,
            tag = TAG,
            extras = analyticsProps
        )
    }

    private fun buildHeartbeatProperties(origin: HeartbeatOrigin): Map<String, Any?> {
        // Optional values are left out of the map rather than stored as null, so a consumer sees a
        // missing key whenever a value is unset or the API level is too low.
        return buildMap {
            put("origin", origin.name)
            put("android_os_version", Build.VERSION.SDK_INT)
            put("installation_uuid", preferenceManager.installationUUID)
            
            preferenceManager.appVersionCode?.let { put("app_version_code", it) }
            preferenceManager.appVersionName?.let { put("app_version_name", it) }

            val firstSeen = preferenceManager.firstSeen
            // A firstSeen of zero or less counts as unset. toDays truncates, so 36 hours since
            // first seen reports 1.
            if (firstSeen > 0) {
                val diffMillis = System.currentTimeMillis() - firstSeen
                put("sdk_age_days", TimeUnit.MILLISECONDS.toDays(diffMillis))
            }
            
            put("process_uuid", runtimeContext.processUuid)
            // Sent as a string, unlike the boot time below, which goes in as a Long.
            put("process_start_time_millis", runtimeContext.processStartTime.toString())
            
            // Approximate Boot Time: Current Time - Elapsed Realtime
            val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
            // Uses wall-clock time, so changing the device clock between heartbeats shifts this
            // value even without a reboot.
            put("device_boot_time_millis", bootTime)

            // Background state
            put("sdk_bg_opt_in", preferenceManager.monitoringOptInBackwardCompat)
            // "NOT_SET" marks a missing V2 preference so the key is always present.
            put("sdk_bg_preference", preferenceManager.monitoringPreferenceV2 ?: "NOT_SET")
            // Reads the current value of the activation state at send time and does not observe
            // later changes.
            put("sdk_bg_initialized", backgroundOrchestrator.activated.value)
            put("sdk_bg_fgs_running", OSTAlwaysOnForegroundService.isRunning(appContext))

            // OS/System State
            val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            put("isDeviceIdleMode", powerManager.isDeviceIdleMode)
            put("permission_ignore_battery_optimization", powerManager.isIgnoringBatteryOptimizations(appContext.packageName))

            // isBackgroundRestricted requires API 28, so older devices omit this key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                put("isBackgroundRestricted", activityManager.isBackgroundRestricted)
            }

            // Permissions
            val hasNotifications = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            } else true
            put("permission_notifications", hasNotifications)

            // ACTIVITY_RECOGNITION became a runtime permission in API 29; on older devices the key
            // is omitted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put("permission_activity_recognition", ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val usm = appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                // Stores the raw integer bucket constant from UsageStatsManager, not a readable
                // name.
                put("app_standby_bucket", usm.appStandbyBucket)
            }
        }
    }
}
