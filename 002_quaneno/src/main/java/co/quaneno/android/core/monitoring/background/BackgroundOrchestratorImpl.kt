/*
 * Coordinates background activity monitoring for one patient. `register` checks permissions, makes
 * sure the always-on foreground service runs, optionally subscribes to activity-recognition
 * transitions, starts the steps observer and then a walking monitor. `unregister` tears these
 * down. The walking monitor combines walking state with recording state and calls `startRecording`
 * whenever walking is seen and nothing is recording. A mutex and the recorder's state keep runs
 * from overlapping. `resumeMonitoringIfEligible` repeats `register` from persisted preferences,
 * and `_isActivated` holds the shared on/off state.
 */
package co.quaneno.android.core.monitoring.background

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.asErrorResult
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.getMessageOrClassName
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.background.stepsObserver.StepsObserver
import co.quaneno.android.core.monitoring.watchdog.OSTActivityTransitionReceiver

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity

import java.util.concurrent.CancellationException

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
    private val recorder: BackgroundRecorder,
    private val logger: OSTLogHandler,
    private val stepsObserver: StepsObserver,
    private val preferenceManager: PreferenceManager
) : BackgroundOrchestrator, OSTCoreKoinComponent {

    /**
     * Holds the config from the most recent `register` call. Until that call, the default config
     * decides `registerActivityRecognitionOnly`, `unregister`, `startRecording` and the config
     * that resume passes on.
     */
    private var config: BackgroundOrchestratorConfig = BackgroundOrchestratorConfig()

    /**
     * Serialises the state check and the run inside `startRecording`. Without it, two callers
     * could both see INITIALIZED or DONE and start overlapping runs.
     */
    private val mutex = Mutex()
    /**
     * Collector job of the walking monitor. Each start replaces it, and stopWalkingMonitor cancels
     * it and sets it to null.
     */
    private var stepsObserverJob: Job? = null

    /**
     * Becomes true only at the very end of a successful `register`. It goes false on a permission
     * or steps-observer failure and at the start of `unregister`.
     */
    private val _isActivated = MutableStateFlow(false)
    override val activated: StateFlow<Boolean> = _isActivated.asStateFlow()

    /**
     * WhileSubscribed(5_000) keeps the upstream mapping active for 5 seconds after the last
     * subscriber leaves. Until the recorder emits, the value reads false. The walking monitor is
     * one subscriber.
     */
    override val isRecording: StateFlow<Boolean> =
        recorder.recorderState
            .map { state ->
                when (state) {
                    // A run that is still finishing counts as recording, so the walking monitor
                    // does not start the next one before it is stored.
                    BackgroundRecorderState.FINALIZING,
                    BackgroundRecorderState.RECORDING -> true
                    // Idle states. `startRecording` may begin a new run from either one.
                    BackgroundRecorderState.DONE,
                    BackgroundRecorderState.INITIALIZED -> false
                }
            }
            .stateIn(
                scope = coroutineScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = false
            )

    /**
     * `buildTransitionRequest` turns each of these three types into an ENTER and an EXIT
     * transition, giving six in all.
     */
    private val trackedActivities = intArrayOf(
        DetectedActivity.IN_VEHICLE,
        DetectedActivity.WALKING,
        DetectedActivity.RUNNING
    )

    @Synchronized
    override fun register(patientId: OSTPatientId, config: BackgroundOrchestratorConfig): OSTResult<Unit> {
        logger.d(TAG, "register($config)")

        // Stored before the permission check, so a register that fails on permissions still
        // replaces the config.
        this.config = config

        if (!enoughPermissions()) {
            _isActivated.value = false
            return asErrorResult(
                type = OSTError.Type.MissingPermission,
                message = "Missing permission"
            )
        }

        // The result is ignored. A denied or failing service start does not stop registration.
        startForegroundServiceIfNeeded()

        if (config.activityRecognitionTransitionUpdates) {
            // `registerActivityRecognition` re-checks the permission and logs its own exceptions,
            // so a failure here never fails `register`.
            registerActivityRecognition()
        }

        stepsObserver.start()
            .onSuccess {
                logger.i(TAG, "StepsObserver started")
            }
            .onFailure { error ->
                logger.w(TAG, "Failed to start StepsObserver: ${error.message}")
                _isActivated.value = false

                // This return exits `register` itself, so neither the walking monitor nor the
                // activated flag is set. Work already done above stays in place.
                return asErrorResult(
                    type = OSTError.Type.Unknown,
                    message = error.getMessageOrClassName()
                )
            }

        // Started only after the steps observer, because the monitor collects
        // `stepsObserver.walkingState`.
        startWalkingMonitor(patientId)

        _isActivated.value = true
        logger.i(TAG, "monitoring registered")

        return asSuccess(Unit)
    }


    override fun registerActivityRecognitionOnly() {
        // Reads the stored config. Before any `register`, the default config decides whether
        // anything happens.
        if (!config.activityRecognitionTransitionUpdates) {
            logger.d(TAG, "registerActivityRecognitionOnly skipped — AR transitions disabled in config")
            return
        }
        registerActivityRecognition()
    }

    @Synchronized
    override fun resumeMonitoringIfEligible(): Boolean {
        // Already active: never re-register over a running monitor.
        if (_isActivated.value) return false

        // The persisted patient id is the only source of the id used for revival.
        val patientIdValue = preferenceManager.patientId
        if (patientIdValue == null) {
            // No persisted patient ⇒ no basis to start monitoring.
            logger.d(TAG, "resume_monitoring_skipped — no persisted patient")
            return false
        }

        // A patient who explicitly opted out is never silently resumed.
        val preferenceV2 = preferenceManager.monitoringPreferenceV2
        // Under the explicit opt-in policy, only "OPTED_IN" passes. Under any other policy,
        // everything except "OPTED_OUT" passes, including an unset preference. Example: policy
        // unset and preference null gives consentSatisfied = true. Policy EXPLICIT_OPT_IN_REQUIRED
        // and preference null gives false.
        val consentSatisfied = if (preferenceManager.monitoringEnrollmentPolicy == EXPLICIT_OPT_IN_POLICY) {
            preferenceV2 == "OPTED_IN"
        } else {
            preferenceV2 != "OPTED_OUT"
        }
        if (!consentSatisfied) {
            logger.i(
                TAG,
                "resume_monitoring_skipped — consent not satisfied (preference=$preferenceV2)"
            )
            return false
        }

        // Checked here so a missing permission skips quietly with false. Otherwise `register`
        // would set the flag false and return an error.
        if (!enoughPermissions()) {
            logger.w(TAG, "resume_monitoring_skipped — missing permissions")
            return false
        }

        // Headless revival: re-registers with the persisted patient and the current config.
        logger.i(TAG, "resume_monitoring — headless register() from revival path")
        // Returns true only when `register` succeeds. It reuses whatever config is stored at that
        // moment.
        return register(OSTPatientId.fromString(patientIdValue), config) is OSTResult.Success
    }

    @Synchronized
    override fun unregister() {
        logger.d(TAG, "unregister()")

        // Cleared before teardown, so observers of `activated` see the inactive state first.
        _isActivated.value = false

        stopWalkingMonitor()
        stepsObserver.stop()

        // Decided by the stored config, the same flag `register` used.
        if (config.activityRecognitionTransitionUpdates) {
            unregisterActivityRecognition()
        }

        stopForegroundService()
        logger.i(TAG, "monitoring unregistered")
    }

    /**
     * The caller suspends for the whole run, because `blockingRun` executes while the mutex is
     * held. A caller waiting on the mutex checks the state only after the previous run returns.
     */
    override suspend fun startRecording(
        patientId: OSTPatientId,
        reason: Reason,
    ): OSTResult<Unit> {
        logger.d(TAG, "startRecording(reason=$reason)")
        return try {
            mutex.withLock {
                when (recorder.recorderState.value) {
                    BackgroundRecorderState.INITIALIZED,
                    BackgroundRecorderState.DONE -> {
                        // Re-initialised before every run, including when the previous run ended
                        // in DONE.
                        recorder.initialize()
                        // Each run gets a new session object.
                        val session = BgRecordingSession()
                        recorder.blockingRun(
                            patientId.value,
                            session,
                            config.baseIntervalMs,
                            config.immediateSync
                        )
                        asSuccess(Unit)
                    }
                    BackgroundRecorderState.RECORDING,
                    BackgroundRecorderState.FINALIZING -> {
                        logger.w(TAG, "recording state conflict: ${recorder.recorderState.value.name}")
                        asErrorResult(
                            type = OSTError.Type.InvalidState,
                            message = "Recording already in progress"
                        )
                    }
                }
            }
        } catch (e: CancellationException) {
            // On the JVM, coroutine cancellation uses this exception type. It must be caught
            // before the general Exception branch and rethrown, so cancellation still propagates.
            // When the exception has no message, the log falls back to "scope_cancelled".
            val reason = e.message ?: "scope_cancelled"
            logger.i(TAG, "startRecording cancelled", mapOf("reason" to reason))
            throw e
        } catch (e: Exception) {
            // Any other failure, including one thrown by `blockingRun`, becomes an Unknown error
            // result instead of an exception.
            logger.e(TAG, "startRecording failed", e)
            asErrorResult(
                type = OSTError.Type.Unknown,
                message = e.getMessageOrClassName()
            )
        }
    }


    override fun enoughPermissions(): Boolean {
        // Below API 29 (Q), activity recognition needs no runtime grant, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true

        // Example: on API 33 only ACTIVITY_RECOGNITION is checked. On API 34 and later,
        // FOREGROUND_SERVICE_HEALTH must also be granted.
        val permissions = buildList {
            add(Manifest.permission.ACTIVITY_RECOGNITION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                add(Manifest.permission.FOREGROUND_SERVICE_HEALTH)
            }
        }

        return permissions.all {
            ContextCompat.checkSelfPermission(appContext, it) == PackageManager.PERMISSION_GRANTED
        }
    }


    /**
     * Starts the always-on foreground service if it isn't running yet
     * (non-throwing — the FGS launch can be denied, and monitoring registers regardless).
     */
    private fun startForegroundServiceIfNeeded(): Boolean {
        // An already running service counts as success, and no second start is attempted.
        if (OSTAlwaysOnForegroundService.isRunning(appContext)) {
            logger.d(TAG, "foreground service already running")
            return true
        }
        return try {
            val started = OSTAlwaysOnForegroundService.start(appContext)
            if (started) {
                logger.i(TAG, "foreground service started")
            } else {
                logger.w(TAG, "fgs_start_denied_on_register — monitoring active but not durable")
            }
            started
        } catch (e: Exception) {
            logger.e(TAG, "Failed to start foreground service", e)
            false
        }
    }

    /**
     * Acts only while the retry marker is pending. The marker is cleared when the service is
     * already running or the start succeeds, and kept when the start is refused. Returns true only
     * when this call started the service. Unlike the register path, exceptions from `start` are
     * not caught here.
     */
    override fun retryForegroundServiceStartIfPending(): Boolean {
        if (!FgsStartRetryMarker.isPending(appContext)) return false
        if (OSTAlwaysOnForegroundService.isRunning(appContext)) {
            // Already running: the pending retry is no longer needed.
            logger.d(TAG, "fgs_retry_skipped — service already running")
            FgsStartRetryMarker.clear(appContext)
            return false
        }
        logger.i(TAG, "fgs_retry_attempted — retrying denied FGS start from foreground")
        val started = OSTAlwaysOnForegroundService.start(appContext)
        if (started) {
            FgsStartRetryMarker.clear(appContext)
            logger.i(TAG, "fgs_retry_succeeded — always-on FGS started on foreground retry")
        } else {
            // Keep the marker so the start is retried again later.
            logger.w(TAG, "fgs_retry_denied — start refused even from the foreground")
        }
        return started
    }

    /**
     * Exceptions are logged and swallowed, so `unregister` always reaches its final log line.
     */
    private fun stopForegroundService() {
        try {
            OSTAlwaysOnForegroundService.stop(appContext)
            logger.d(TAG, "foreground service stopped")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to stop foreground service", e)
        }
    }

    private fun startWalkingMonitor(patientId: OSTPatientId) {
        // Cancels any earlier collector, so only one monitor runs after repeated registers.
        stepsObserverJob?.cancel()
        logger.d(TAG, "startWalkingMonitor")

        // Emits whenever either input changes. `walkingState == true` also treats a null walking
        // state as false. Example: walking true while recording is false gives true, which starts
        // a run. Once isRecording turns true, the value becomes false.
        val combinedFlow =
            combine(
                stepsObserver.walkingState,
                isRecording
            ) { walkingState, recording ->
                walkingState == true && !recording
            }

        // The collector suspends inside `startRecording` for the whole run, so the next combined
        // value is handled only after the run returns. Cancelling this job mid-run reaches the
        // cancellation branch of `startRecording`.
        stepsObserverJob =
            coroutineScope.launch {
                combinedFlow.collect { shouldStart ->
                    if (shouldStart) {
                        val result = startRecording(
                            patientId = patientId,
                            reason = Reason.StepsIdentified
                        )
                        when (result) {
                            is OSTResult.Success -> logger.i(TAG, "recording completed")
                            is OSTResult.Error -> {
                                // Failures, including the InvalidState conflict, are only logged,
                                // and the monitor keeps collecting.
                                logger.d(TAG, "recording failed")
                            }
                        }
                    }
                }
            }
    }

    private fun stopWalkingMonitor() {
        // Safe with no job: the null-safe cancel does nothing.
        stepsObserverJob?.cancel()
        stepsObserverJob = null
        logger.d(TAG, "stopWalkingMonitor")
    }

    /**
     * Builds one ENTER and one EXIT transition for each tracked activity, in list order.
     */
    private fun buildTransitionRequest(): ActivityTransitionRequest {
        val transitions =
            trackedActivities.flatMap { activityType ->
                listOf(
                    ActivityTransition.Builder()
                        .setActivityType(activityType)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build(),
                    ActivityTransition.Builder()
                        .setActivityType(activityType)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                        .build()
                )
            }

        return ActivityTransitionRequest(transitions)
    }

    /**
     * Same target, action and request code on every call, so unregister rebuilds a PendingIntent
     * that matches the registered one. FLAG_MUTABLE lets Play services fill in the transition
     * result extras, and FLAG_UPDATE_CURRENT updates any existing matching intent.
     */
    private fun createActivityRecognitionPendingIntent(): PendingIntent {
        val intent =
            Intent(appContext, OSTActivityTransitionReceiver::class.java).apply {
                action = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"
            }

        return PendingIntent.getBroadcast(
            appContext,
            ACTIVITY_RECOGNITION_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    private fun registerActivityRecognition() {
        // On API 29 and later, the call is skipped without the runtime grant. Below that level, no
        // grant is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            logger.d(TAG, "registerActivityRecognition - no permissions")
            return
        }

        // The try only catches exceptions thrown synchronously. The returned Task's own success or
        // failure is not observed here.
        try {
            val pendingIntent = createActivityRecognitionPendingIntent()
            val request = buildTransitionRequest()

            ActivityRecognition.getClient(appContext)
                .requestActivityTransitionUpdates(request, pendingIntent)

            logger.i(TAG, "Activity Recognition registered")
        } catch (e: Exception) {
            logger.e(
                TAG,
                "registerActivityRecognition failed",
                e,
                mapOf("error_type" to (e::class.java.simpleName))
            )
        }
    }

    private fun unregisterActivityRecognition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            logger.d(TAG, "unregisterActivityRecognition - no permissions")
            return
        }

        // Matches the registration through the same intent and request code.
        val pendingIntent = createActivityRecognitionPendingIntent()

        ActivityRecognition.getClient(appContext).removeActivityTransitionUpdates(pendingIntent)
        // Cancelled after removal, so the broadcast cannot fire again.
        pendingIntent.cancel()

        logger.i(TAG, "Activity Recognition unregistered")
    }

    companion object {
        /**
         * Falls back to the literal name when simpleName is null.
         */
        val TAG: String = BackgroundOrchestratorImpl::class.simpleName ?: "BackgroundOrchestratorImpl"
        /**
         * Must stay the same across calls, so the rebuilt PendingIntent matches the registered
         * one.
         */
        private const val ACTIVITY_RECOGNITION_REQUEST_CODE = 3

        /** The strict opt-in consent policy checked by `resumeMonitoringIfEligible`. */
        private const val EXPLICIT_OPT_IN_POLICY = "EXPLICIT_OPT_IN_REQUIRED"
    }
}
