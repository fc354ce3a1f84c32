/*
 * Runs a background health check when an alarm broadcast arrives, then sends a keep-alive signal
 * if the last one is four or more hours old. onReceive calls goAsync and launches a coroutine on
 * the default dispatcher. That coroutine makes sure Koin is initialized before it resolves the
 * health check, keep-alive, preference and logging dependencies from it. The pending result is
 * finished in a finally block, so it is released whether the work completes or throws.
 */
package co.quaneno.android.core.internal.monitoring.backgroundHealth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.utils.KeepAliveManager
import co.quaneno.android.core.internal.utils.KeepAliveOrigin
import co.quaneno.android.core.internal.utils.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class HealthCheckAlarmReceiver : BroadcastReceiver() {

    /**
     * Volatile because the callback may be set on one thread and read on the coroutine's worker
     * thread; it runs after finish, on success and on failure alike.
     */
    @Volatile
    internal var testCompletionCallback: (() -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "HealthCheckAlarmReceiver triggered. Context: ${context != null}, Intent: ${intent?.action}")

        // With no context there is no application context for Koin, so this returns before goAsync
        // and leaves no pending result open.
        if (context == null) {
            Log.w(TAG, "Health check skipped: context is null")
            return
        }

        // Lets the work outlive onReceive's return; the broadcast stays pending until finish is
        // called.
        val pendingResult = goAsync()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        scope.launch {
            try {
                // Ensure Koin is initialized
                KoinInstance.ensureKoinInitialized(context.applicationContext, "HealthCheckAlarmReceiver")

                // Resolve dependencies from Koin
                val healthCheckManager = KoinInstance.koin.get<HealthCheckManager>()
                val keepAliveManager = KoinInstance.koin.get<KeepAliveManager>()
                val preferenceManager = KoinInstance.koin.get<PreferenceManager>()
                val logger = KoinInstance.koin.get<OSTLogHandler>()

                logger.i("HealthCheckAlarmReceiver", "health_check_alarm_triggered")

                healthCheckManager.check(true)

                // Send a keep-alive signal if none was sent in the last four hours
                val lastKeepAlive = preferenceManager.lastKeepAliveTimestamp
                val currentTime = System.currentTimeMillis()
                val fourHoursInMs = 4 * 60 * 60 * 1000L

                // Times are in milliseconds. If none was ever recorded (null), a signal is always
                // sent. Last at 10:00 and now 13:30 gives 3.5 hours, so it skips and logs 210
                // minutes.
                if (lastKeepAlive == null || (currentTime - lastKeepAlive) >= fourHoursInMs) {
                    logger.d("HealthCheckAlarmReceiver", "keep_alive_triggered_by_health_check", mapOf(
                        "last_keep_alive" to (lastKeepAlive ?: "never"),
                        "time_since_last" to if (lastKeepAlive != null) (currentTime - lastKeepAlive) / 1000 / 60 else "N/A"
                    ))
                    keepAliveManager.sendKeepAliveSignal(KeepAliveOrigin.HEALTH_CHECK)
                } else {
                    logger.d("HealthCheckAlarmReceiver", "keep_alive_skipped_by_health_check", mapOf(
                        "time_since_last_minutes" to (currentTime - lastKeepAlive) / 1000 / 60
                    ))
                }

            } catch (e: Exception) {
                // Failures are only logged, not rethrown, so a failing run still reaches the
                // finally block.
                Log.e(TAG, "Health check failed: ${e.message}", e)
            } finally {
                pendingResult?.finish()
                // Signal test completion if callback is set
                testCompletionCallback?.invoke()
            }
        }
    }

    companion object {
        private const val TAG = "HealthCheckAlarmReceiver"
    }
}
