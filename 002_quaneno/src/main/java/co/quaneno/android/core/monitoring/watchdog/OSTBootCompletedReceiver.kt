/*
 * Handles the boot-completed broadcast by setting the step-counter rebaseline flag and
 * re-registering activity recognition when eligible. The work runs on a background coroutine.
 * goAsync keeps the broadcast open until the finally block calls finish. Dependencies come from
 * Koin, which is initialized before any lookup.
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

class OSTBootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "BootCompletedReceiver triggered. Context: ${context != null}, Intent: ${intent?.action}")
        if (context == null) {
            Log.w(TAG, "Boot receiver skipped: context is null")
            return
        }

        // A null intent or any action other than ACTION_BOOT_COMPLETED is ignored.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) {
            Log.w(TAG, "Boot receiver skipped: invalid intent action (${intent?.action})")
            return
        }

        // Keep the broadcast alive until the background work finishes.
        val pendingResult = goAsync()
        // The scope is not tied to any lifecycle, and Dispatchers.Default keeps the Koin setup and
        // preference writes off the thread that calls onReceive.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            try {
                // This must run before KoinInstance.koin is read and the get calls below are made.
                KoinInstance.ensureKoinInitialized(context.applicationContext, TAG)
                val koin = KoinInstance.koin
                val logger = koin.get<OSTLogHandler>()
                val preferenceManager = koin.get<PreferenceManager>()
                // The step counter restarts after a reboot, so its baseline must be reset.
                preferenceManager.stepCounterPendingRebootRebaseline = true
                logger.event(SdkEvent.BOOT_RECEIVER_TRIGGERED, TAG)
                OSTAlwaysOnForegroundService.reregisterActivityRecognitionIfEligible(
                    preferenceManager,
                    koin.get<BackgroundOrchestrator>(),
                    logger,
                )
            } catch (e: Exception) {
                // Failures from initialization or lookup are only logged, so the receiver never
                // throws.
                Log.e(TAG, "Boot receiver failed: ${e.message}", e)
            } finally {
                // Running in finally means the broadcast is released on both the success and
                // failure paths.
                pendingResult?.finish()
            }
        }
    }

    companion object {
        private const val TAG = "BootCompletedReceiver"
    }
}
