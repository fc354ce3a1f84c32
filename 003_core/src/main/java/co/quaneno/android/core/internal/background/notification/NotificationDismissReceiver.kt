package co.quaneno.android.core.internal.background.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.background.BackgroundOrchestratorService
import co.quaneno.android.core.internal.di.KoinInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver for foreground notification dismissals
 * 
 * Handles when user swipes away or clears the foreground service notification
 * and asks the running service to recreate it.
 */
class NotificationDismissReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "NotificationDismissReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Validate context
        if (context == null) {
            // Returning here is done before goAsync is called, so there is no pending result to
            // finish.
            Log.w(TAG, "Dismiss receiver skipped: context is null")
            return
        }

        // Extend receiver lifetime so recreation work can complete after onReceive returns.
        val pendingResult = goAsync()

        // The finally block must always call finish on the pending result from goAsync, or the
        // broadcast stays unfinished. The work runs off the main thread.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            try {
                // Initialize DI - needed for OSTLogHandler lookup
                KoinInstance.ensureKoinInitialized(context.applicationContext, TAG)
                
                // Koin is set up before the lookup because a receiver can be the first component
                // started in its process.
                val koin = KoinInstance.koin
                val logHandler = koin.scopeRegistry.rootScope.get<OSTLogHandler>()

                // This is logged before recreation is attempted, so it is recorded even when
                // recreation fails.
                logHandler.i(TAG, "notification_dismissed_and_recreated")

                // Recreate notification
                val notificationRecreated = BackgroundOrchestratorService.updateNotification(
                    context.applicationContext
                )

                if (notificationRecreated) {
                    logHandler.d(TAG, "notification_recreated_success")
                } else {
                    // No retry is made. The notification stays dismissed until something else
                    // updates it.
                    logHandler.w(TAG, "notification_recreate_failed_service_not_running")
                }
            } catch (e: Exception) {
                // Log error but don't crash
                Log.e(TAG, "Dismiss handler failed: ${e.message}", e)
            } finally {
                pendingResult?.finish()
            }
        }
    }
}
