package co.quaneno.android.core.monitoring.background.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.background.OSTAlwaysOnForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Broadcast receiver that fires when the foreground-service notification is swiped away.
 *
 * Koin is resolved lazily here via `KoinInstance`.
 */
class OSTNotificationDismissReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // This return happens before goAsync, so no pending result is left open.
        val appContext = context ?: run {
            Log.w(TAG, "Dismiss receiver skipped: context is null")
            return
        }

        // goAsync keeps the broadcast open after onReceive returns so the coroutine can finish;
        // the finally block calls finish() on every path.
        val pendingResult = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            try {
                // Ensure Koin is initialized; the caller tag is for diagnostics.
                co.quaneno.android.core.common.di.KoinInstance.ensureKoinInitialized(
                    appContext.applicationContext,
                    TAG
                )
                val koin = co.quaneno.android.core.common.di.KoinInstance.koin
                val rootScope = koin.scopeRegistry.rootScope
                val logger: OSTLogHandler = rootScope.get()
                val prefs: PreferenceManager = rootScope.get()

                if (prefs.notificationDismissible) {
                    // Dismissibility is ON: honor the user's dismissal.
                    OSTAlwaysOnForegroundService.onUserDismissedNotification()
                    logger.event(SdkEvent.NOTIFICATION_DISMISSED_AND_HONORED, TAG)
                } else {
                    // Dismissibility is OFF: the user swiped the notification anyway, so recreate it.
                    // Recreation fails if the service is not running.
                    logger.event(SdkEvent.NOTIFICATION_DISMISSED_AND_RECREATED, TAG)
                    val recreated = OSTAlwaysOnForegroundService.updateNotification(appContext.applicationContext)
                    if (recreated) {
                        logger.event(SdkEvent.NOTIFICATION_RECREATED_SUCCESS, TAG, level = Log.DEBUG)
                    } else {
                        logger.event(SdkEvent.NOTIFICATION_RECREATE_FAILED_SERVICE_NOT_RUNNING, TAG, level = Log.WARN)
                    }
                }
            } catch (e: Exception) {
                // Failures are logged and swallowed, so the pending result is still finished.
                Log.e(TAG, "Dismiss handler failed: ${e.message}", e)
            } finally {
                pendingResult?.finish()
            }
        }
    }

    companion object {
        private const val TAG = "NotificationDismissReceiver"
    }
}
