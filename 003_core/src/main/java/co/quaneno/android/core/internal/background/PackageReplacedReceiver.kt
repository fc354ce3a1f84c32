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
 * Lightweight receiver that automatically restarts BackgroundOrchestrator after app update
 * if the app is properly opted-in and configured.
 */
internal class PackageReplacedReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "PackageReplacedReceiver"
    }
    
    /**
     * Acts only on ACTION_MY_PACKAGE_REPLACED with a non-null context. Other input returns before
     * goAsync(), leaving no pending result to finish.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "PackageReplacedReceiver triggered. Context: ${context != null}, Intent: ${intent?.action}")
        
        // Basic parameter validation only
        if (context == null) {
            Log.w(TAG, "Package replaced receiver skipped: context is null")
            return
        }
        
        if (intent?.action != Intent.ACTION_MY_PACKAGE_REPLACED) {
            Log.w(TAG, "Package replaced receiver skipped: invalid intent action (${intent?.action})")
            return
        }
        
        // Use goAsync() to properly handle async work in BroadcastReceiver
        val pendingResult = goAsync()
        // Each broadcast gets its own scope with no lifecycle owner. The broadcast counts as
        // unfinished until finish() runs in the finally block.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        
        scope.launch {
            try {
                // Ensure Koin is properly initialized in the package replaced receiver context
                KoinInstance.ensureKoinInitialized(context.applicationContext, TAG)
                
                // Resolved only after ensureKoinInitialized above. Unlike the boot receiver, this
                // receiver sets no step counter rebaseline flag.
                val logger = KoinInstance.koin.get<OSTLogHandler>()
                val preferenceManager = KoinInstance.koin.get<PreferenceManager>()
                val orchestrator = KoinInstance.koin.get<BackgroundOrchestrator>()
                
                logger.i(TAG, "package_replaced_receiver_triggered")
                
                // Check if SDK is properly configured on user's app
                val apiToken = preferenceManager.apiToken
                // Checks run in this order: token, recording allowed, opt-in, permissions. The
                // first failure stops the restart, and the finally block still finishes the
                // broadcast.
                if (apiToken.isNullOrBlank()) {
                    logger.i(TAG, "package_replaced_receiver_sdk_not_initialized")
                    return@launch
                }
                
                // Check if background recording is allowed
                val backgroundRecordingAllowed = preferenceManager.backgroundRecordingAllowed
                if (!backgroundRecordingAllowed) {
                    logger.i(TAG, "package_replaced_receiver_feature_disabled")
                    return@launch
                }
                
                // Check if user has opted in
                val hasOptedIn = preferenceManager.optInBackgroundMonitoring
                if (!hasOptedIn) {
                    logger.i(TAG, "package_replaced_receiver_user_not_opted_in")
                    return@launch
                }

                // Check if we have enough permissions
                val permissionsGranted = orchestrator.enoughPermissions()
                if (!permissionsGranted) {
                    logger.i(TAG, "package_replaced_receiver_insufficient_permissions")
                    return@launch
                }

                // All values are constant true because this point is reached only when every check
                // has passed.
                logger.i(TAG, "package_replaced_receiver_starting_service", mapOf(
                    "api_token_present" to true,
                    "background_recording_allowed" to true,
                    "opted_in" to true,
                    "permissions_granted" to true,
                    "service_not_running" to true
                ))

                // Start the service with default configuration
                val config = BackgroundOrchestratorConfig()
                orchestrator.register(config)
                
                logger.i(TAG, "package_replaced_receiver_service_started_successfully")
                
            } catch (e: Exception) {
                // android.util.Log is used because the exception may be thrown before the logger
                // is obtained.
                Log.e(TAG, "Package replaced receiver failed: ${e.message}", e)
            } finally {
                // Always finish the pending result to complete the BroadcastReceiver
                pendingResult?.finish()
            }
        }
    }
}
