package co.quaneno.android.core.internal.monitoring.backgroundHealth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.utils.HeartbeatManager
import co.quaneno.android.core.internal.utils.HeartbeatOrigin
import co.quaneno.android.core.internal.utils.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver that runs a health check when its alarm fires.
 */
internal class HealthCheckAlarmReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "HealthCheckAlarmReceiver"
    }

    /**
     * Test seam for deterministic verification that onReceive completed.
     * Not part of public API.
     * Must be set before triggering onReceive.
     */
    @Volatile
    internal var testCompletionCallback: (() -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Immediate logging to debug if receiver is being triggered
        Log.i(TAG, "HealthCheckAlarmReceiver triggered. Context: ${context != null}, Intent: ${intent?.action}")

        // Returns before goAsync, so there is no pending result to finish on this path.
        if (context == null) {
            Log.w(TAG, "Health check skipped: context is null")
            return
        }

        // Use goAsync() for proper async handling in BroadcastReceiver
        val pendingResult = goAsync()
        // A fresh scope per broadcast that is never cancelled; the work ends only through the
        // finally block.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        scope.launch {
            try {
                try {
                    // Initialize Koin to get dependencies using centralized KoinInstance
                    val applicationContext = context.applicationContext
                    // Must come before getKoin so the koin.get calls below have an initialized
                    // container.
                    KoinInstance.ensureKoinInitialized(applicationContext, TAG)

                    // Get dependencies
                    val koin = KoinInstance.koin
                    val healthCheckManager = koin.get<HealthCheckManager>()
                    val heartbeatManager = koin.get<HeartbeatManager>()
                    val preferenceManager = koin.get<PreferenceManager>()
                    val analytics = koin.get<OSTLogHandler>()

                    analytics.i(TAG, "health_check_alarm_triggered")

                    // Perform health check
                    healthCheckManager.check(true)

                    // Check if keep alive should be triggered based on the last heartbeat
                    val lastSuccessfulEventTime =
                        preferenceManager.lastHeartbeatTimestamp
                    val now = System.currentTimeMillis()
                    // 4 × 60 × 60 × 1000 = 14,400,000 ms.
                    val keepAliveInterval = 4 * 60 * 60 * 1000L // 4 hours in milliseconds

                    val shouldTriggerKeepAlive = if (lastSuccessfulEventTime == null) {
                        // No heartbeat has been recorded, trigger keep alive
                        true
                    } else {
                        val timeSinceLastEvent = now - lastSuccessfulEventTime
                        // A timestamp later than now gives a negative difference, so the
                        // keep-alive is skipped.
                        timeSinceLastEvent >= keepAliveInterval
                    }

                    if (shouldTriggerKeepAlive) {
                        analytics.d(TAG, "keep_alive_triggered_by_health_check", mapOf(
                            "last_keep_alive" to (lastSuccessfulEventTime ?: "never"),
                            "time_since_last" to if (lastSuccessfulEventTime != null) (now - lastSuccessfulEventTime) / 1000 / 60 else "N/A",
                        ))
                        // Send keep alive event via HeartbeatManager with HEALTH_CHECK origin
                        heartbeatManager.sendHeartbeat(HeartbeatOrigin.HEALTH_CHECK)
                    } else {
                        // The non-null assertion holds because a null timestamp always takes the
                        // trigger branch.
                        val timeSinceLastEvent = now - lastSuccessfulEventTime!!
                        analytics.d(TAG, "keep_alive_skipped_by_health_check", mapOf(
                            "time_since_last_minutes" to timeSinceLastEvent / 1000 / 60
                        ))
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Health check failed: ${e.message}", e)
                }
            } finally {
                // Runs in finally so the async broadcast is finished even when the check throws;
                // the test callback fires only after finish.
                pendingResult?.finish()
                testCompletionCallback?.invoke()
            }
        }
    }
}
