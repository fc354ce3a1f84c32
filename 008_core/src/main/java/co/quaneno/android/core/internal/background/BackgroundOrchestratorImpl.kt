/*
 * Runs background walk recordings in response to triggers. register checks runtime permissions,
 * registers for activity recognition, starts the steps observer and the orchestrator service, and
 * records which triggers are live; unregister cancels them and stops the service. startRecording
 * maps a Reason to a Trigger and calls blockingHandleTrigger, which picks a duration and, under a
 * mutex, either skips or runs a blocking recording depending on the recorder state. Activation and
 * recording status are published as StateFlows, derived from the trigger set and the recorder
 * state.
 */
package co.quaneno.android.core.internal.background

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.measurement.OSTActivityType
import co.quaneno.android.core.external.models.recording.OSTRecorderState
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.monitoring.OSTBackgroundRecorder
import co.quaneno.android.core.internal.monitoring.Trigger
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.registerTriggerActivityRecognition
import co.quaneno.android.core.internal.utils.unregisterActivityRecognition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.withLock

internal class BackgroundOrchestratorImpl(
    private val appContext: Context,
    private val coroutineScope: CoroutineScope,
    private val backgroundRecordingService: OSTBackgroundRecorder,
    private val logger: OSTLogHandler,
    private val analytics: OSTAnalyticsHandler,
    private val preferenceManager: PreferenceManager,
    private val stepsObserver: StepsObserver
) : BackgroundOrchestrator, OSTCoreKoinComponent {

    /**
     * Replaced on every register call and read by blockingHandleTrigger for enhancedMode; until
     * register runs, the default-constructed config applies.
     */
    private var config = BackgroundOrchestratorConfig()

    /**
     * Held for the whole blocking recording, so a second trigger suspends until the first run
     * returns and then re-checks the recorder state instead of starting an overlapping run.
     */
    private val mutex = kotlinx.coroutines.sync.Mutex()

    /**
     * Being a set, repeated register calls cannot add duplicates; it is emptied only in
     * cancelTriggers, and non-emptiness is what isActivated reports.
     */
    private val initializedTriggers = mutableSetOf<Trigger>()

    // State flows
    private val _isActivated = MutableStateFlow(false)
    override val activated: StateFlow<Boolean> = _isActivated.asStateFlow()

    /**
     * RECORDING and FINALIZING both count as recording. The upstream is collected only while there
     * are subscribers, plus a 5 s grace period, so with no collector the value stays at its
     * initial false or its last seen value.
     */
    private val recordingState: StateFlow<Boolean> = backgroundRecordingService.recorderState
        .map { state -> state == OSTRecorderState.RECORDING || state == OSTRecorderState.FINALIZING }
        .stateIn(coroutineScope, SharingStarted.WhileSubscribed(5000), false)

    override fun isRecording(): StateFlow<Boolean> = recordingState

    private var lastSampleAtMs: Long? = null

    /**
     * Recomputes the published flag from initializedTriggers, unlike register, which sets
     * _isActivated directly.
     */
    private fun updateStats() {
        _isActivated.value = isActivated()
    }

    fun isActivated(): Boolean = initializedTriggers.isNotEmpty()

    /**
     * Fails fast with a SecurityException when permissions are missing, before touching config or
     * triggers. A failure to start the service is caught and only logged, leaving activated false
     * while the method still returns success. Only exceptions from the other steps produce a
     * failure result.
     */
    override fun register(config: BackgroundOrchestratorConfig): Result<Unit> {
        if (!enoughPermissions()) {
            _isActivated.value = false
            return Result.failure(SecurityException("Missing permission"))
        }

        try {
            this.config = config

            // Register for Activity Recognition so we can start recordings
            val result = registerTriggerActivityRecognition(appContext, logger)
            logger.i(BackgroundOrchestratorImpl.TAG, "registerTriggerActivityRecognition success: $result")
            
            // Start StepsObserver if permission is granted
            val startStepsObserverResult = stepsObserver.start()
            // Observer failure is not fatal; it only decides below whether STEPS_IDENTIFIED is
            // marked live.
            if (startStepsObserverResult.isSuccess) {
                logger.i(BackgroundOrchestratorImpl.TAG, "StepsObserver started after permission granted")
            }
            startStepsObserverResult.onFailure { error ->
                logger.w(BackgroundOrchestratorImpl.TAG, "Failed to start StepsObserver: ${error.message}")
            }

            try {
                BackgroundOrchestratorService.start(appContext)
                logger.i(BackgroundOrchestratorImpl.TAG, "BackgroundOrchestratorService started")
                // Triggers are recorded only once the service has started, so a service failure
                // leaves the set unchanged.
                initializedTriggers.add(Trigger.ACTIVITY_RECOGNITION)
                if (startStepsObserverResult.isSuccess) initializedTriggers.add(Trigger.STEPS_IDENTIFIED)
                _isActivated.value = true
            } catch (e: Exception) {
                logger.e(BackgroundOrchestratorImpl.TAG, "Failed to start BackgroundOrchestratorService", e)
                _isActivated.value = false
            }

            // The same property map is shared by the log line and the analytics event.
            val props = mutableMapOf(
                "android_sdk_int" to android.os.Build.VERSION.SDK_INT,
                "enhancedMode" to config.enhancedMode
            )

            logger.i(BackgroundOrchestratorImpl.TAG, "monitoring_registered", props)

            analytics.trackEvent("bg_triggers_initialized", props, false)

            return Result.success(Unit)
        } catch (e: Exception) {
            _isActivated.value = false
            logger.e(BackgroundOrchestratorImpl.TAG, "Exception initializing triggers", e)
            return Result.failure(e)
        }
    }

    /**
     * Triggers are cancelled first, so the activated flag drops even when stopping the service
     * throws; that exception is logged and not rethrown.
     */
    override fun unregister() {
        cancelTriggers()
        try {
            BackgroundOrchestratorService.stop(appContext)
            logger.i(BackgroundOrchestratorImpl.TAG, "BackgroundOrchestratorService stopped")
        } catch (e: Exception) {
            logger.e(BackgroundOrchestratorImpl.TAG, "Failed to stop BackgroundOrchestratorService", e)
        }
    }


    /// Allow starting recording from the outside level
    /// This can be useful for debugging & controlling outside Triggers
    override suspend fun startRecording(reason: Reason): Result<Unit> {
        // Only QA asks for a foreground service. If the recorder was already busy,
        // blockingHandleTrigger returns normally, so this still reports success and stamps
        // lastSampleAtMs. Exceptions rethrown from a failed run become a failure result.
        try {
            when (reason) {
                Reason.QA -> {
                    blockingHandleTrigger(Trigger.QA, launchForegroundService = true)
                }
                Reason.ActivityRecognition -> {
                    blockingHandleTrigger(Trigger.ACTIVITY_RECOGNITION, launchForegroundService = false)
                }
                Reason.StepsIdentified -> {
                    blockingHandleTrigger(Trigger.STEPS_IDENTIFIED, launchForegroundService = false)
                }
            }

            lastSampleAtMs = System.currentTimeMillis()
            updateStats()
            return Result.success(Unit)
        } catch (e: Exception) {
            updateStats()
            logger.e(BackgroundOrchestratorImpl.TAG, "forceRecordNow failed", e, mapOf("reason" to reason.name))
            return Result.failure(e)
        }
    }

    override fun enoughPermissions(): Boolean {
        // Below Android 10 these permissions are not runtime-granted, so no check is done.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) return true

        val requiredPermissions = mutableListOf<String>()
        // Check for Activity Recognition
        requiredPermissions.add(Manifest.permission.ACTIVITY_RECOGNITION)
        
        // Check for foreground service health on Android 14+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On Android 14+ the health foreground-service permission is required as well. For
            // example, on API 34 both entries must be granted.
            requiredPermissions.add("android.permission.FOREGROUND_SERVICE_HEALTH")
        }
        
        // all() returns false as soon as one permission is denied.
        return requiredPermissions.all { permission ->
            ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    suspend fun blockingHandleTrigger(trigger: Trigger, launchForegroundService: Boolean = false) {
        // The seconds-to-milliseconds conversion sets the duration for activity-recognition
        // triggers. For example, 30 s gives 30000 ms, or 60000 ms in enhanced mode. Every other
        // trigger uses a fixed 60000 ms.
        val baseIntervalMs = preferenceManager.getBgBaseIntervalSeconds() * 1000
        val durationMs = when (trigger) {
            Trigger.ACTIVITY_RECOGNITION -> if (config.enhancedMode) baseIntervalMs * 2 else baseIntervalMs
            else -> 60000L
        }
        // The state check and the run happen inside one lock, so the check cannot go stale before
        // the run starts.
        mutex.withLock {
            when (backgroundRecordingService.recorderState.value) {
                OSTRecorderState.RECORDING,
                OSTRecorderState.FINALIZING -> {
                    logger.w(
                        BackgroundOrchestratorImpl.TAG, "recording_state_conflict", mapOf(
                            "trigger" to trigger.name,
                            "current_state" to backgroundRecordingService.recorderState.value.name,
                            "requested_duration_ms" to durationMs,
                            "enhanced_mode" to config.enhancedMode,
                            "action" to "abort_new_recording"
                        )
                    )
                    // Leaves only the lock block, so the caller sees a normal return with no
                    // error.
                    return@withLock
                }

                // Only an idle recorder (INITIALIZED or DONE) starts a new run.
                OSTRecorderState.INITIALIZED,
                OSTRecorderState.DONE -> {
                    logger.i(BackgroundOrchestratorImpl.TAG, "blocking_handle_trigger_launch_recording", mapOf("trigger" to trigger.name))

                    try {
                        // initialize is called before every run, including runs after DONE.
                        backgroundRecordingService.initialize()
                        // Suspends until the recording ends. Every session is typed WALK and
                        // tagged with the trigger's value.
                        backgroundRecordingService.blockingRun(
                            OSTRecordingSession(
                                activityType = OSTActivityType.WALK,
                                triggerSource = trigger.value,
                                launchForegroundService = launchForegroundService,
                                isBackgroundRecording = false,
                            ),
                            durationMs = durationMs
                        )

                        // Reached only after blockingRun returns without throwing.
                        lastSampleAtMs = System.currentTimeMillis()
                        updateStats()
                    } catch (e: Exception) {
                        updateStats()
                        logger.e(
                            BackgroundOrchestratorImpl.TAG, "background_recording_failed", e, mapOf(
                                "trigger" to trigger.name,
                                "error_type" to e.javaClass.simpleName,
                                "requested_duration_ms" to durationMs,
                                "recorder_state" to backgroundRecordingService.recorderState.value.name,
                                "enhanced_mode" to config.enhancedMode
                            )
                        )
                        // Rethrown after logging, so startRecording can turn it into a failure
                        // result.
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Stops the steps observer, unregisters activity recognition for
     * BackgroundOrchestratorService, then clears the trigger set, which drops activated to false
     * through updateStats.
     */
    private fun cancelTriggers() {
        // Stop StepsObserver
        stepsObserver.stop()
        
        unregisterActivityRecognition(appContext, logger, BackgroundOrchestratorService::class.java)

        initializedTriggers.clear()
        updateStats()

        logger.i(BackgroundOrchestratorImpl.TAG, "all_triggers_canceled")
    }

    companion object {
        /**
         * Used as the log tag for every message in this class.
         */
        val TAG: String = BackgroundOrchestratorImpl::class.java.simpleName ?: "BackgroundOrchestratorImpl"
        const val ACTIVITY_RECOGNITION_CODE = 3
    }
}
