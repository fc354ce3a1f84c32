/*
 * Sends a keep-alive signal. It refreshes device info through the auth repository, logs the
 * origin, then gathers power, background and permission state into one analytics event and stores
 * the time it was sent. Version checks gate each probe: doze state is read on every version,
 * background restriction and standby bucket from Android 9, and activity recognition permission
 * from Android 10. The permission result is also compared with the value stored by the previous
 * call, so that a change from granted to denied is logged, and the new value is then saved for the
 * next call.
 */
package co.quaneno.android.core.internal.utils

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import android.os.PowerManager

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import co.quaneno.android.core.internal.background.BackgroundOrchestratorImpl
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent

class KeepAliveManagerImpl(
    private val appContext: Context,
    private val authRepo: AuthRepository,
    private val logger: OSTLogHandler,
    private val preferenceManager: PreferenceManager,
    private val bgManager: BackgroundOrchestrator,
    private val analytics: OSTAnalyticsHandler,
) : KeepAliveManager, OSTCoreKoinComponent {

    companion object {
        private val TAG = KeepAliveManagerImpl::class.java.simpleName ?: "KeepAliveManagerImpl"
    }

    override suspend fun sendKeepAliveSignal(origin: KeepAliveOrigin) {
        authRepo.updateDeviceInfo()
        logger.i(
            TAG,
            "keep_alive",
            mapOf("origin" to origin.name)
        )

        val pm = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isDozeMode = pm.isDeviceIdleMode

        // Below Android 9 this stays null. In the map it is written as "N/A", so the event always
        // has the key.
        val bgRestricted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.isBackgroundRestricted
        } else {
            null
        }

        // The map is mutable so that the version-gated blocks below can add their keys to the same
        // event.
        val properties = mutableMapOf<String, Any?>(
            "android_os_version" to Build.VERSION.SDK_INT,
            "sdk_bg_registration_requested" to preferenceManager.getOptInBackgroundMonitoring(),
            "sdk_bg_initialized" to bgManager.activated.value,
            "origin" to origin.name,
            "isDozeMode" to isDozeMode,
            "bgRestricted" to (bgRestricted ?: "N/A")
        )

        // Add Android 10+ specific metrics
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val activityRecognitionPermissionGranted = activityRecognitionPermissionGranted(appContext)
            properties["permission_activity_recognition"] = activityRecognitionPermissionGranted
            // This audit reads the stored state before it overwrites it, so it must run before any
            // other code saves that value.
            auditPermissionChurn(activityRecognitionPermissionGranted)
        }

        // Add Android 9+ specific metrics
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val usageStatsManager =
                appContext.getSystemService(Context.USAGE_STATS_SERVICE) as android.app.usage.UsageStatsManager
            properties["app_standby_bucket"] = usageStatsManager.appStandbyBucket
        }

        analytics.trackEvent("sdk_keep_alive", properties, true)
        // The timestamp is written only after trackEvent returns. If any earlier step throws, the
        // previous timestamp stays.
        preferenceManager.setLastKeepAliveTimestamp(System.currentTimeMillis())
    }

    /**
     * The stored state is nullable, and only an explicit true counts as granted. A first call
     * (null, then false) logs nothing and just stores false.
     */
    private fun auditPermissionChurn(currentActivityRecognitionGranted: Boolean) {
        val previousActivityRecognitionGranted = preferenceManager.getActivityRecognitionPermissionState()
        if (previousActivityRecognitionGranted == true && !currentActivityRecognitionGranted) {
            logger.w(
                BackgroundOrchestratorImpl.TAG,
                "permission_revoked_by_user",
                mapOf(
                    "permission" to "ACTIVITY_RECOGNITION",
                    "previous_state" to "granted",
                    "current_state" to "denied",
                    "permission_change_type" to "user_revoked"
                )
            )
        }
        // The current state is always stored. A revocation is therefore logged once, and the next
        // call sees false followed by false.
        preferenceManager.setActivityRecognitionPermissionState(currentActivityRecognitionGranted)
    }
}
