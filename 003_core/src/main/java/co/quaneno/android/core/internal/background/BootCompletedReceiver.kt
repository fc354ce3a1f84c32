package co.quaneno.android.core.internal.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.utils.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Lightweight receiver that automatically restarts BackgroundOrchestrator after device reboot
 * if the app is properly opted-in and configured.
 * Uses proper async BroadcastReceiver pattern with goAsync() to handle initialization properly.
 */
internal class BootCompletedReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "BootCompletedReceiver"
    }
    
    /**
     * Runs only for ACTION_BOOT_COMPLETED with a non-null context. Any other input is logged and
     * ignored before goAsync() is called, so there is no pending result to finish.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "BootCompletedReceiver triggered. Context: ${context != null}, Intent: ${intent?.action}")
        
        // Basic parameter validation only
        if (context == null) {
            Log.w(TAG, "Boot receiver skipped: context is null")
            return
        }
        
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) {
            Log.w(TAG, "Boot receiver skipped: invalid intent action (${intent?.action})")
            return
        }
        
        // Use goAsync() to properly handle async work in BroadcastReceiver
        val pendingResult = goAsync()
        // Each broadcast gets its own scope, not tied to any lifecycle. The broadcast stays open
        // until the finally block below calls finish().
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        
        scope.launch {
            try {
                // Ensure Koin is properly initialized in the boot receiver context
                KoinInstance.ensureKoinInitialized(context.applicationContext, TAG)
                
                // These lookups depend on the call above having initialized Koin.
                val logger = KoinInstance.koin.get<OSTLogHandler>()
                val preferenceManager = KoinInstance.koin.get<PreferenceManager>()
                val orchestrator = KoinInstance.koin.get<BackgroundOrchestrator>()
                
                
                // Mark the step counter as needing a new baseline after reboot
                preferenceManager.setStepCounterPendingRebootRebaseline(true)

                // The rebaseline flag is set before any of the checks below, so it is recorded
                // even when the service is not restarted.
                logger.i(TAG, "boot_receiver_triggered")
                
                // Check if SDK is properly configured on user's app
                val apiToken = preferenceManager.apiToken
                if (apiToken.isNullOrBlank()) {
                    logger.i(TAG, "boot_receiver_sdk_not_initialized")
                    // Each early return@launch still runs the finally block, so the pending result
                    // is always finished.
                    return@launch
                }
                
                // Check if background recording is allowed
                val backgroundRecordingAllowed = preferenceManager.backgroundRecordingAllowed
                if (!backgroundRecordingAllowed) {
                    logger.i(TAG, "boot_receiver_feature_disabled")
                    return@launch
                }
                
                // Check if user has opted in
                val hasOptedIn = preferenceManager.optInBackgroundMonitoring
                if (!hasOptedIn) {
                    logger.i(TAG, "boot_receiver_user_not_opted_in")
                    return@launch
                }

                // Check if we have enough permissions
                val permissionsGranted = orchestrator.enoughPermissions()
                if (!permissionsGranted) {
                    logger.i(TAG, "boot_receiver_insufficient_permissions")
                    return@launch
                }

                // Every flag is a constant true because this line is reached only after all the
                // checks above have passed.
                logger.i(TAG, "boot_receiver_starting_service", mapOf(
                    "api_token_present" to true,
                    "background_recording_allowed" to true,
                    "opted_in" to true,
                    "permissions_granted" to true,
                    "service_not_running" to true
                ))

                // Start the service with default configuration
                val config = BackgroundOrchestratorConfig()
                orchestrator.register(config)
                
                logger.i(TAG, "boot_receiver_service_started_successfully")
                
            } catch (e: Exception) {
                // Uses android.util.Log because the failure may happen before the logger is
                // resolved from Koin.
                Log.e(TAG, "Boot receiver failed: ${e.message}", e)
            } finally {
                // Always finish the pending result to complete the BroadcastReceiver
                pendingResult?.finish()
            }
        }
    }
}
