/*
 * Runs always-on background monitoring that starts a recording session whenever the user is
 * detected walking. register checks permissions, starts the foreground service, can request
 * activity-transition updates, starts the steps observer and then launches the walking monitor;
 * unregister undoes these steps in reverse order. The walking monitor combines the observer's
 * walking flow with the recorder's state and calls startRecording, which uses a mutex to make sure
 * only one session runs at a time. The config stored by the last register decides both the
 * recording parameters and whether unregister removes activity recognition.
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
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.background.stepsObserver.StepsObserver
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BackgroundOrchestratorImpl(
    private val appContext: Context,
    private val coroutineScope: CoroutineScope,
    private val recorder: BackgroundRecorder,
    private val logger: OSTLogHandler,
    private val stepsObserver: StepsObserver,
) : BackgroundOrchestrator, OSTCoreKoinComponent {
    /**
     * Holds the defaults until register replaces it; unregister and startRecording read whatever
     * the last register call stored.
     */
    private var config = BackgroundOrchestratorConfig()
    /**
     * Keeps the check of the recorder state and the start of a session together, so two concurrent
     * callers cannot both see INITIALIZED or DONE and start two sessions.
     */
    private val mutex = Mutex()
    private var stepsObserverJob: Job? = null
    private val _isActivated = MutableStateFlow(false)
    override val activated: StateFlow<Boolean> = _isActivated.asStateFlow()
    /**
     * Counts FINALIZING as recording, so the monitor cannot start a new session while the last one
     * is still finishing. The upstream stays subscribed for 5 seconds after the last collector
     * leaves, and the value is false until the recorder emits.
     */
    private val recordingState: StateFlow<Boolean> = recorder.recorderState
        .map {
            it == BackgroundRecorderState.RECORDING || it == BackgroundRecorderState.FINALIZING
        }
        .stateIn(coroutineScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * buildTransitionRequest adds an ENTER and an EXIT transition for each entry, so these three
     * types give six transitions.
     */
    private val trackedActivities = intArrayOf(
        DetectedActivity.IN_VEHICLE,
        DetectedActivity.WALKING,
        DetectedActivity.RUNNING,
    )

    override val isRecording: StateFlow<Boolean> get() = recordingState

    override fun register(config: BackgroundOrchestratorConfig): Result<Unit> {
        logger.d(TAG, "register($config)")
        // The config is stored before the permission check, so even a register that fails changes
        // what unregister later reads.
        this.config = config

        if (!enoughPermissions()) {
            _isActivated.value = false
            return Result.failure(SecurityException("Missing permission"))
        }

        // A failure to start the service is only logged inside this helper, so register keeps
        // going without it.
        startForegroundServiceIfNeeded()

        if (config.activityRecognitionTransitionUpdates) {
            registerActivityRecognition()
        }
        val stepsResult = stepsObserver.start()
        if (stepsResult.isSuccess) {
            logger.i(TAG, "StepsObserver started")
        }
        // The return inside this inline lambda returns from register itself, after rolling back
        // activity recognition and the foreground service.
        stepsResult.onFailure {
            logger.w(TAG, "Failed to start StepsObserver: ${it.message}")
            _isActivated.value = false
            if (config.activityRecognitionTransitionUpdates) {
                unregisterActivityRecognition()
            }
            stopForegroundService()
            return Result.failure(it)
        }

        // Started only after the steps observer succeeds, because the monitor collects the
        // observer's walkingState.
        startWalkingMonitor()

        _isActivated.value = true
        logger.i(TAG, "monitoring registered")
        return Result.success(Unit)
    }

    /**
     * Cancels the walking monitor before stopping the observer, so no new recording starts during
     * teardown. Activity recognition is removed only if the stored config had requested it.
     */
    override fun unregister() {
        logger.d(TAG, "unregister()")
        _isActivated.value = false
        stopWalkingMonitor()
        stepsObserver.stop()
        if (config.activityRecognitionTransitionUpdates) {
            unregisterActivityRecognition()
        }
        stopForegroundService()
        logger.i(TAG, "monitoring unregistered")
    }

    /**
     * The reason is only logged. The call returns success after recorder.blockingRun returns,
     * which means the caller stays inside the lock for the whole session.
     */
    override suspend fun startRecording(reason: Reason): Result<Unit> {
        return try {
            logger.d(TAG, "startRecording(reason=$reason)")
            mutex.withLock {
                when (recorder.recorderState.value) {
                    BackgroundRecorderState.INITIALIZED,
                    BackgroundRecorderState.DONE,
                    -> {
                        recorder.initialize()

                        val session = BgRecordingSession()
                        recorder.blockingRun(
                            session = session,
                            baseIntervalMs = config.baseIntervalMs,
                            immediateSync = config.immediateSync,
                        )
                        Result.success(Unit)
                    }

                    BackgroundRecorderState.RECORDING,
                    BackgroundRecorderState.FINALIZING,
                    -> {
                        logger.w(TAG, "recording state conflict: ${recorder.recorderState.value.name}")
                        // This return leaves withLock through the inline lambda, so the mutex is
                        // still released.
                        return Result.failure(IllegalStateException("Recording already in progress"))
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(TAG, "startRecording failed", e)
            Result.failure(e)
        }
    }

    /**
     * Below Android Q (API 29) no runtime permission is checked. On API 33 only
     * ACTIVITY_RECOGNITION is checked, and from API 34 FOREGROUND_SERVICE_HEALTH must also be
     * granted.
     */
    override fun enoughPermissions(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true
        }

        val requiredPermissions = buildList {
            add(Manifest.permission.ACTIVITY_RECOGNITION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                add(Manifest.permission.FOREGROUND_SERVICE_HEALTH)
            }
        }

        return requiredPermissions.all { permission ->
            ContextCompat.checkSelfPermission(appContext, permission) ==
                PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Skips the start when the service is already running, and swallows exceptions so register can
     * continue.
     */
    private fun startForegroundServiceIfNeeded() {
        if (AlwaysOnForegroundService.isRunning(appContext)) {
            logger.d(TAG, "foreground service already running")
            return
        }

        try {
            AlwaysOnForegroundService.start(appContext)
            logger.i(TAG, "foreground service started")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to start foreground service", e)
        }
    }

    private fun stopForegroundService() {
        try {
            AlwaysOnForegroundService.stop(appContext)
            logger.d(TAG, "foreground service stopped")
        } catch (e: Exception) {
            logger.e(TAG, "Failed to stop foreground service", e)
        }
    }

    private fun startWalkingMonitor() {
        // Cancels any earlier monitor job, so repeated register calls leave only one collector
        // running.
        stepsObserverJob?.cancel()
        logger.d(TAG, "startWalkingMonitor")

        // Because startRecording runs inside collect, the next combined value is handled only
        // after that recording returns. For example, with walking true and recording false, a
        // session starts; when it ends, recording turns false again, and if walking is still true
        // another session starts.
        stepsObserverJob = coroutineScope.launch {
            // Start a recording whenever walking is detected and nothing is being recorded yet.
            stepsObserver.walkingState
                .combine(isRecording) { walking, recording ->
                    logger.d(TAG, "isWalking=$walking, isRecording=$recording")
                    // A null walking value counts as not walking.
                    !recording && walking == true
                }
                .collect { shouldStart ->
                    if (shouldStart) {
                        val result = startRecording(Reason.StepsIdentified)
                        if (result.isSuccess) {
                            logger.i(TAG, "recording completed")
                        } else {
                            logger.d(TAG, "recording failed")
                        }
                    }
                }
        }
    }

    private fun stopWalkingMonitor() {
        stepsObserverJob?.cancel()
        stepsObserverJob = null
        logger.d(TAG, "stopWalkingMonitor")
    }

    private fun buildTransitionRequest(): ActivityTransitionRequest {
        val transitions = mutableListOf<ActivityTransition>()

        trackedActivities.forEach { activityType ->
            transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(activityType)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                    .build(),
            )
            transitions.add(
                ActivityTransition.Builder()
                    .setActivityType(activityType)
                    .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .build(),
            )
        }

        return ActivityTransitionRequest(transitions)
    }

    /**
     * Using the same component, action and request code means unregister builds a PendingIntent
     * that matches the one registered. FLAG_MUTABLE lets Play services add the transition result
     * to the intent.
     */
    private fun createActivityRecognitionPendingIntent(): PendingIntent {
        val intent = Intent(appContext, AlwaysOnForegroundService::class.java).apply {
            action = "ACTION_ACTIVITY_RECOGNITION_TRANSITION"
        }

        return PendingIntent.getForegroundService(
            appContext,
            ACTIVITY_RECOGNITION_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
    }

    /**
     * Without the permission this returns silently. Errors from the request are logged with the
     * exception class name and never reach register's Result.
     */
    private fun registerActivityRecognition() {
        if (ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.ACTIVITY_RECOGNITION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            logger.d(TAG, "registerActivityRecognition - no permissions")
            return
        }

        try {
            val pendingIntent = createActivityRecognitionPendingIntent()

            val transitionRequest = buildTransitionRequest()
            ActivityRecognition.getClient(appContext)
                .requestActivityTransitionUpdates(transitionRequest, pendingIntent)

            logger.i(TAG, "Activity Recognition registered")
        } catch (e: Exception) {
            logger.e(
                TAG,
                "registerActivityRecognition failed",
                e,
                mapOf("error_type" to e.javaClass.simpleName),
            )
        }
    }

    private fun unregisterActivityRecognition() {
        if (ActivityCompat.checkSelfPermission(
                appContext,
                Manifest.permission.ACTIVITY_RECOGNITION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            logger.d(TAG, "unregisterActivityRecognition - no permissions")
            return
        }

        // Removing the updates and then cancelling the matching PendingIntent stops any further
        // deliveries to the service.
        val pendingIntent = createActivityRecognitionPendingIntent()

        ActivityRecognition
            .getClient(appContext)
            .removeActivityTransitionUpdates(pendingIntent)

        pendingIntent.cancel()
        logger.i(TAG, "Activity Recognition unregistered")
    }

    companion object {
        /**
         * The fallback string is used only when simpleName is null.
         */
        val TAG: String = BackgroundOrchestratorImpl::class.java.simpleName ?: "BackgroundOrchestratorImpl"
        /**
         * Shared by register and unregister, so both refer to the same PendingIntent.
         */
        private const val ACTIVITY_RECOGNITION_REQUEST_CODE = 3
    }
}
