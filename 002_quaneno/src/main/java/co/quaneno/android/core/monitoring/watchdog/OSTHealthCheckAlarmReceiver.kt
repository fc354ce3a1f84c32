package co.quaneno.android.core.monitoring.watchdog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatOrigin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Alarm receiver for periodic health checks.
 *
 * Runs HealthCheckManager and sends a heartbeat if the last one is older than six hours.
 *
 * Handles exceptions internally and logs them to prevent app crashes.
 */
internal class OSTHealthCheckAlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "HealthCheckAlarmReceiver"

    }

    // Internal callback for testing to synchronize with coroutine completion
    @Volatile
    internal var testCompletionCallback: (() -> Unit)? = null

    /**
     * Called on the main thread; the work moves to a background coroutine while goAsync keeps the
     * broadcast alive until finish.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "HealthCheckAlarmReceiver triggered. Context: ${context != null}, Intent: ${intent?.action}")

        // Returning here, before goAsync, leaves no pending result unfinished.
        if (context == null) {
            Log.w(TAG, "Health check skipped: context is null")
            return
        }

        // Get pending result for async work
        val pendingResult = goAsync()

        // Use SupervisorJob so individual task failures don't cancel entire scope
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            // If the health check throws, the heartbeat step is skipped; errors go to Log because
            // logHandler may not have been resolved.
            try {
                val appContext = context.applicationContext

                // Ensure Koin is initialized
                KoinInstance.ensureKoinInitialized(appContext, TAG)

                // Resolve dependencies from root scope
                val koin = KoinInstance.koin
                // Resolved only after ensureKoinInitialized, so the lookups run against a started
                // container.
                val healthCheckManager: HealthCheckManager = koin.get()
                val heartbeatManager: HeartbeatManager = koin.get()
                val preferenceManager: PreferenceManager = koin.get()
                val logHandler: OSTLogHandler = koin.get()

                // Log event start
                logHandler.event(SdkEvent.HEALTH_CHECK_ALARM_TRIGGERED, TAG)

                // Perform health check
                healthCheckManager.check(autoFix = true)

                // Piggyback heartbeat check (6-hour interval)
                val lastHeartbeatMs = preferenceManager.lastHeartbeatTimestamp
                val nowMs = System.currentTimeMillis()
                val sixHoursMs = 6L * 60 * 60 * 1000  // 6 hours in milliseconds

                // With no stored timestamp, a heartbeat is sent at once. Otherwise the limit is
                // 21,600,000 ms: a gap of exactly that sends, and one millisecond less skips.
                val shouldSendHeartbeat = lastHeartbeatMs == null ||
                    (nowMs - lastHeartbeatMs) >= sixHoursMs

                if (shouldSendHeartbeat) {
                    logHandler.i(TAG, "keep_alive_triggered_by_health_check")
                    heartbeatManager.sendHeartbeat(HeartbeatOrigin.HEALTH_CHECK)
                }

            } catch (e: Exception) {
                // Log error but don't crash
                Log.e(TAG, "Health check failed: ${e.message}", e)
            } finally {
                // Runs in finally so the broadcast is released on failure too; the test callback
                // runs only after that.
                pendingResult?.finish()
                // Internal callback for test completion synchronization
                testCompletionCallback?.invoke()
            }
        }
    }

}
