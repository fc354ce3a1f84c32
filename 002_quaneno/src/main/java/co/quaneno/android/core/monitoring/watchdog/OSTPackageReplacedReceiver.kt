/*
 * Reacts to the app-update broadcast by re-registering activity recognition through the foreground
 * service's static helper, which takes the preferences, orchestrator and logger. onReceive drops a
 * null context or any other action, then calls goAsync so a default-dispatcher coroutine can start
 * Koin, resolve those dependencies and do the work after onReceive returns. Exceptions are logged,
 * and the pending result is finished on every path.
 */
package co.quaneno.android.core.monitoring.watchdog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.OSTAlwaysOnForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Receiver for the MY_PACKAGE_REPLACED broadcast.
 *
 * Re-registers Activity Recognition after an app update if still eligible.
 */
internal class OSTPackageReplacedReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "PackageReplacedReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "PackageReplacedReceiver triggered. Context: ${context != null}, Intent: ${intent?.action}")

        if (context == null) {
            Log.w(TAG, "Package replaced receiver skipped: context is null")
            return
        }

        // A null intent also fails this check, because its action is null and never equals the
        // constant.
        if (intent?.action != Intent.ACTION_MY_PACKAGE_REPLACED) {
            Log.w(TAG, "Package replaced receiver skipped: invalid intent action (${intent?.action})")
            return
        }

        // The broadcast stays pending until finish() is called, so the finally block below must
        // call it on every path.
        val pendingResult: PendingResult? = goAsync()

        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            try {
                val appContext = context.applicationContext
                // Koin has to be initialized before any koin.get lookup below.
                KoinInstance.ensureKoinInitialized(appContext, TAG)

                val koin = KoinInstance.koin
                val logHandler = koin.get<OSTLogHandler>()
                // Logged before the other lookups, so the event is recorded even if resolving them
                // fails.
                logHandler.event(SdkEvent.PACKAGE_REPLACED_RECEIVER_TRIGGERED, TAG)

                val preferenceManager = koin.get<PreferenceManager>()
                val backgroundOrchestrator = koin.get<BackgroundOrchestrator>()

                OSTAlwaysOnForegroundService.reregisterActivityRecognitionIfEligible(
                    preferenceManager = preferenceManager,
                    orchestrator = backgroundOrchestrator,
                    logger = logHandler
                )
            } catch (e: Exception) {
                // Errors are not caught here, but finally still finishes the pending result.
                Log.e(TAG, "Package replaced receiver failed: ${e.message}", e)
            } finally {
                pendingResult?.finish()
            }
        }
    }
}
