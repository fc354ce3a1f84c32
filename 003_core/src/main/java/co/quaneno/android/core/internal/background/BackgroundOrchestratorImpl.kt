/*
 * Starts walking recordings in the background and manages what keeps them running. register checks
 * runtime permissions, stores the config, registers activity recognition, starts the step
 * observer, schedules a health-check alarm and starts the orchestrator service; unregister stops
 * the observer, activity recognition and the service. A collector launched at construction
 * combines the step observer's walking state with the recorder state and calls startRecording when
 * the user walks and nothing is recording. Every recording request goes through
 * blockingHandleTrigger, which holds a mutex, skips the request while a recording is active, and
 * otherwise runs a session whose timeout depends on the trigger.
 */
package co.quaneno.android.core.internal.background

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.external.models.recording.OSTRecorderState
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.monitoring.OSTBackgroundRecorder
import co.quaneno.android.core.internal.monitoring.Trigger
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.utils.registerTriggerActivityRecognition
import co.quaneno.android.core.internal.utils.unregisterActivityRecognition
import co.quaneno.android.core.internal.utils.PreferenceManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class BackgroundOrchestratorImpl(
    private val appContext: Context,
    private val coroutineScope: CoroutineScope,
    private val backgroundRecordingService: OSTBackgroundRecorder,
    private val logger: OSTLogHandler,
    private val preferenceManager: PreferenceManager,
    private val stepsObserver: StepsObserver,
    private val healthCheckScheduler: HealthCheckScheduler
) : BackgroundOrchestrator, OSTCoreKoinComponent {

    companion object {
        val TAG: String = BackgroundOrchestratorImpl::class.simpleName ?: "BackgroundOrchestratorImpl"
        const val ACTIVITY_RECOGNITION_CODE = 3
    }

    /**
     * Stays at the default until register replaces it, so a walking trigger that fires before
     * register reads the default enhancedMode value.
     */
    private var config: BackgroundOrchestratorConfig = BackgroundOrchestratorConfig()
    /**
     * Held across the state check and the whole blocking run, so two triggers cannot both see an
     * idle recorder and start sessions at once; a second trigger waits until the first run
     * returns, then reads the state again.
     */
    private val mutex = Mutex()
    private var lastSampleAtMs: Long? = null

    /**
     * Becomes true only when register starts the service or finds it already running, and false on
     * any register failure or on unregister.
     */
    private val _isActivated = MutableStateFlow(false)
    override val activated: StateFlow<Boolean> = _isActivated.asStateFlow()

    /** Tracks the active stepsObserver.walkingState collector so it can be cancelled on unregister. */
    private var stepsObserverJob: Job? = null

    /**
     * Starts as false until the recorder emits a state, and stops collecting upstream 5 seconds
     * after the last subscriber leaves; the walking collector keeps it subscribed while that job
     * runs.
     */
    private val isRecording =
        backgroundRecordingService.recorderState.map { state -> state == OSTRecorderState.RECORDING }
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * The walking collector runs from construction, before register is called. It is launched again
     * by register after unregister has cancelled it.
     */
    init {
        // Automatically start background recording when walking is identified by the StepsObserver.
        startObservingWalkingState()
    }

    /**
     * Returns the same shared flow on every call, so all callers see one upstream subscription.
     */
    override fun isRecording(): StateFlow<Boolean> = isRecording

    /**
     * Combines [stepsObserver.walkingState] with [isRecording] and triggers a background recording
     * when the user is walking and no recording is in progress.
     */
    private fun startObservingWalkingState() {
        logger.d(TAG, "startObservingWalkingState")
        stepsObserverJob = coroutineScope.launch {
            // combine emits again whenever either input changes. For example, walking = true and
            // recording = false gives true and starts a recording. Once the recorder reports
            // RECORDING, it gives false. A walking value of null or false never starts one.
            combine(stepsObserver.walkingState, isRecording()) { walking, recording ->
                logger.d(TAG, "isWalking $walking, is recording: $recording")
                !recording && walking == true
            }.collect { shouldStart ->
                if (shouldStart) {
                    // The call suspends inside collect for the whole run, so later walking or
                    // recording changes are handled only after it returns. It also succeeds when
                    // the trigger was skipped because a recording was already active, so
                    // "Recording completed" is logged then too.
                    startRecording(Reason.StepsIdentified).onSuccess {
                        logger.d(TAG, "Recording completed")
                    }.onFailure {
                        logger.d(TAG, "Recording failed")
                    }
                }
            }
        }
    }

    override fun register(config: BackgroundOrchestratorConfig): Result<Unit> {
        // The permission check comes first, so nothing is registered and the service is not
        // touched when a permission is missing.
        if (!enoughPermissions()) {
            _isActivated.value = false
            return Result.failure(SecurityException("Missing permission"))
        }
        // An exception from any step below sets activated to false and is returned as a failure. A
        // failing service start is caught on its own, so register can still return success with
        // activated false.
        return try {
            ///////////////
            //Register
            this.config = config

            // Register for activity recognition transitions
            val hasActivityTransitionsIsSuccessful = registerTriggerActivityRecognition(appContext, logger)
            // The registration result is only logged, and a false value does not stop the rest of
            // register.
            logger.i(TAG, "registerTriggerActivityRecognition success: $hasActivityTransitionsIsSuccessful")

            // Start the steps-based walking detection now that activity recognition permission is confirmed.
            stepsObserver.start().onSuccess {
                // A failed observer start is only logged, and registration goes on.
                logger.i(TAG, "StepsObserver started after permission granted")
            }.onFailure { e ->
                logger.w(TAG, "Failed to start StepsObserver: ${e.message}")
            }

            // Relaunch the walking state collector if unregister cancelled it.
            if (stepsObserverJob?.isActive != true) {
                // The check isActive != true covers both a null job after unregister and a
                // cancelled one. It also avoids launching a second collector while the one from
                // construction is still running.
                startObservingWalkingState()
            }

            // Schedule periodic health checks via AlarmManager to ensure monitoring is alive
            healthCheckScheduler.scheduleHealthCheckAlarm()
            logger.i(TAG, "Health check alarm scheduled")

            ///////////////
            //Start SERVICE
            // Start the background orchestrator service, skipping it if it is already running
            if (!BackgroundOrchestratorService.isRunning(appContext)) {
                try {
                    BackgroundOrchestratorService.start(appContext)
                    logger.i(TAG, "BackgroundOrchestratorService started")
                    _isActivated.value = true
                } catch (e: Exception) {
                    logger.e(TAG, "Failed to start BackgroundOrchestratorService", e)
                    _isActivated.value = false
                }
            } else {
                logger.i(TAG, "BackgroundOrchestratorService already running, skipping start")
                _isActivated.value = true
            }

            // Log monitoring started
            logger.i(
                TAG, "monitoring_registered", mutableMapOf(
                    "android_sdk_int" to Build.VERSION.SDK_INT,
                    "enhancedMode" to config.enhancedMode
                )
            )

            // Reached even when the service failed to start, so callers should read activated for
            // the service outcome.
            Result.success(Unit)
        } catch (e: Exception) {
            _isActivated.value = false
            logger.e(TAG, "Exception initializing triggers", e)
            return Result.failure(e)
        }
    }

    override fun unregister() {
        ///////////////
        //UNREGISTER
        // Stop step-count observer and unregister activity recognition.
        stepsObserver.stop()
        unregisterActivityRecognition(appContext, logger, BackgroundOrchestratorService::class.java)

        // Cancel the walking state observer collector.
        stepsObserverJob?.cancel()
        // Cleared so that the next register sees no active job and launches a new collector.
        stepsObserverJob = null

        logger.i(TAG, "all_triggers_canceled")

        // Set before the stop attempt, so it stays false even if stopping the service throws.
        _isActivated.value = false

        try {
            ///////////////
            //Stop SERVICE
            // Stop the background orchestrator service
            BackgroundOrchestratorService.stop(appContext)
            logger.i(TAG, "BackgroundOrchestratorService stopped")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to stop BackgroundOrchestratorService", e)
        }
    }

    override suspend fun startRecording(reason: Reason): Result<Unit> {
        return try {
            // Each Reason maps to its own Trigger. Only QA asks for a foreground service, and only
            // ActivityRecognition gets the configured interval as its timeout. An exception
            // rethrown by blockingHandleTrigger becomes a failure with the reason logged.
            blockingHandleTrigger(
                when (reason) {
                    Reason.QA -> Trigger.QA
                    Reason.ActivityRecognition -> Trigger.ACTIVITY_RECOGNITION
                    Reason.StepsIdentified -> Trigger.STEPS_IDENTIFIED
                }, launchForegroundService = reason == Reason.QA
            )

            lastSampleAtMs = System.currentTimeMillis()

            Result.success(Unit)
        } catch (e: Exception) {
            logger.e(TAG, "startRecording failed", e, mapOf("reason" to reason.name))
            Result.failure(e)
        }
    }

    override fun enoughPermissions(): Boolean {
        // Below Android Q none of these permissions are checked at runtime, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true
        }

        // Activity recognition is a runtime permission from Android Q; the foreground service
        // health permission is additionally required from API 34.
        val required = mutableListOf<String>()
        required.add(Manifest.permission.ACTIVITY_RECOGNITION)
        // API 34 is Android 14.
        if (Build.VERSION.SDK_INT >= 34) {
            required.add(Manifest.permission.FOREGROUND_SERVICE_HEALTH)
        }

        // Every listed permission must be granted. On API 34 and above, a missing health service
        // permission alone fails the check.
        return required.all {
            ContextCompat.checkSelfPermission(appContext, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Suspends for the full length of the recording, because the mutex stays held while
     * blockingRun runs.
     */
    suspend fun blockingHandleTrigger(trigger: Trigger, launchForegroundService: Boolean = false) {
        // The timeout depends on the trigger. For example, with 300 seconds stored, an activity
        // recognition trigger waits 300000 ms, or 600000 ms when enhancedMode is on, while any
        // other trigger always waits 60000 ms.
        val backgroundBaseIntervalMillis: Long = preferenceManager.bgBaseIntervalSeconds * 1000
        // Activity recognition triggers use the configured interval; other triggers use fixed 1min window
        val defaultDurationMillis = when (trigger) {
            Trigger.ACTIVITY_RECOGNITION -> {
                // Enhanced mode doubles the background base interval
                if (config.enhancedMode) {
                    backgroundBaseIntervalMillis * 2
                } else {
                    backgroundBaseIntervalMillis
                }
            }

            else -> 60_000L // Fixed 1min for other triggers
        }

        mutex.withLock {
            // The state is read under the lock, so no other trigger can start a run between this
            // check and the run below.
            when (backgroundRecordingService.recorderState.value) {
                OSTRecorderState.RECORDING,
                OSTRecorderState.FINALIZING -> {
                    // Log potential state conflict - this prevents new recording when one is active
                    logger.w(
                        TAG, "recording_state_conflict", mapOf(
                            "trigger" to trigger.name,
                            "current_state" to backgroundRecordingService.recorderState.value.name,
                            "requested_duration_ms" to defaultDurationMillis,
                            "enhanced_mode" to config.enhancedMode,
                            "action" to "abort_new_recording"
                        )
                    )
                    // Returns normally and releases the lock, so the caller treats a skipped
                    // trigger as success.
                    return
                }

                OSTRecorderState.INITIALIZED, OSTRecorderState.DONE -> {
                    logger.i(TAG, "blocking_handle_trigger_launch_recording", mapOf("trigger" to trigger.name))

                    try {
                        // Initialize the recorder before starting a new recording
                        backgroundRecordingService.initialize()

                        // Create a background recording session
                        val session = OSTRecordingSession(
                            activityType = OSTActivityType.WALK,
                            inapp = false,
                            launchForegroundService = launchForegroundService,
                            trigger = trigger.value
                        )

                        // Use default duration logic (activity recognition: backgroundBaseIntervalSeconds, others: 1min)
                        backgroundRecordingService.blockingRun(session, timeout = defaultDurationMillis)

                        // Set only after blockingRun returns without throwing.
                        lastSampleAtMs = System.currentTimeMillis()
                    } catch (e: Exception) {
                        logger.e(
                            TAG, "background_recording_failed", e, mapOf(
                                "trigger" to trigger.name,
                                "error_type" to e.javaClass.simpleName,
                                "requested_duration_ms" to defaultDurationMillis,
                                "recorder_state" to backgroundRecordingService.recorderState.value.name,
                                "enhanced_mode" to config.enhancedMode
                            )
                        )
                        // Rethrown after logging so that startRecording reports a failure.
                        // withLock releases the mutex on the way out.
                        throw e
                    }
                }
            }
        }
    }
}
