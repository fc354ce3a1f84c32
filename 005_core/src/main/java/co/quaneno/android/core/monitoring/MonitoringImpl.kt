/*
 * Runs background monitoring. enable() stores the config and waits for the SDK to reach
 * Identified, then schedules the sync workers and health-check alarm once per session. After that,
 * the enrollment policy and the saved opt-in preference decide whether the background orchestrator
 * is registered. The public state is recomputed from the config, preference, SDK state and
 * orchestrator activation. optIn, optOut, app resume and onLogout change this state from outside,
 * and onLogout clears the per-session setup flag so the next identification sets up again.
 */
package co.quaneno.android.core.monitoring

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

import co.quaneno.android.core.OSTState
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.models.OSTNotificationSettings
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BackgroundOrchestratorConfig
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatOrigin
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.monitoring.syncer.WorkManagerHelper
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.platform.AppForegroundListener
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.features.FeaturesRepository

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.fitness.FitnessLocal
import com.google.android.gms.fitness.data.LocalDataType

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal class MonitoringImpl(
    private val context: Context,
    private val backgroundOrchestrator: BackgroundOrchestrator,
    private val preferenceManager: PreferenceManager,
    private val bgRepository: BgRepository,
    private val walkingBoutsRepository: WalkingBoutsRepository,
    private val syncScheduler: SyncScheduler,
    private val healthCheckScheduler: HealthCheckScheduler,
    private val heartbeatManager: HeartbeatManager,
    private val logger: OSTLogHandler,
    private val applicationScope: CoroutineScope,
    private val sdkState: StateFlow<OSTState>,
    private val featuresRepository: FeaturesRepository,
    private val appForegroundTracker: AppForegroundTracker
) : Monitoring, AppForegroundListener {

    /**
     * Stays null until enable() runs, and computeMonitoringState reports Inactive while it is
     * null.
     */
    private val _monitoringConfig = MutableStateFlow<OSTMonitoringConfig?>(null)
    /**
     * Reset to a fresh default on every enable() and handed to backgroundOrchestrator.register
     * when monitoring starts.
     */
    private var orchestratorConfig: BackgroundOrchestratorConfig = BackgroundOrchestratorConfig()

    /**
     * Holds the last known permission result so onAppResumed can detect a change from not granted
     * to granted; enable() recomputes it.
     */
    private var isActivityRecognitionGranted = false

    /**
     * Holds the collector started by the latest enable(); the next enable() cancels it before
     * starting a new one.
     */
    private var identifiedJob: Job? = null

    /**
     * Set by the first Identified emission, cleared only by onLogout.
     */
    internal var isSessionSetUp = false

    /**
     * Loaded from storage at construction and declared above state, because property initializers
     * run top to bottom and the combine below reads this flow when it is created.
     */
    private val _preference = MutableStateFlow<OSTMonitoringPreference>(readMonitoringPreference())
    override val preference: StateFlow<OSTMonitoringPreference> = _preference

    internal val monitoringConfig: OSTMonitoringConfig?
        get() = _monitoringConfig.value

    /**
     * Any emission from the four flows recomputes the state. Permissions are read inside
     * computeMonitoringState and are not a flow, so a permission change alone shows up only after
     * one of these four emits.
     */
    override val state: StateFlow<OSTMonitoringRuntimeState> = combine(
        _monitoringConfig,
        _preference,
        sdkState,
        backgroundOrchestrator.activated
    ) { config, preference, sdkState, activated ->
        computeMonitoringState(
            config = config,
            preference = preference,
            sdkState = sdkState,
            activated = activated
        )
    }.stateIn(
        applicationScope,
        SharingStarted.Eagerly,
        OSTMonitoringRuntimeState.Inactive
    )


    /**
     * Call this before optIn or optOut have any effect, since setup and the state both depend on
     * the stored config.
     */
    override fun enable(config: OSTMonitoringConfig) {
        logger.i(TAG, "Monitoring:enable")
        _monitoringConfig.value = config
        orchestratorConfig = BackgroundOrchestratorConfig()
        WorkManagerHelper.initialize(context, logger)
        appForegroundTracker.addListener(this)
        isActivityRecognitionGranted = activityRecognitionPermissionGranted(context)
        initializeStepCollection()

        // Cancelling first keeps only one collector alive, so setup cannot be triggered twice by
        // stale collectors.
        identifiedJob?.cancel()
        identifiedJob = applicationScope.launch {
            sdkState
                .filter { it is OSTState.Identified }
                .collect {
                    // sdkState can report Identified more than once, and each enable() call replaces
                    // the previous collector. This flag keeps setupWhenIdentified to one run per
                    // session, and onLogout clears it so the next identification runs setup again.
                    if (isSessionSetUp) return@collect
                    isSessionSetUp = true
                    // Prefers the latest stored config so a later enable() wins; the captured
                    // argument is only a fallback.
                    setupWhenIdentified(_monitoringConfig.value ?: config)
                }
        }
    }

    override fun optIn() {
        // Calls made before identification are dropped, not queued.
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "optIn() called but SDK is not Identified — no-op")
            return
        }
        logger.i(TAG, "Monitoring:optIn")
        try {
            // Persisted before the flow is updated, and the flow is updated before
            // attemptStartMonitoring, which reads _preference to decide.
            persistMonitoringPreference(OSTMonitoringPreference.OPTED_IN)
            _preference.value = OSTMonitoringPreference.OPTED_IN
            attemptStartMonitoring()
        } catch (e: Exception) {
            logger.e(TAG, "optIn() failed unexpectedly", e)
        }
    }

    override fun optOut() {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "optOut() called but SDK is not Identified — no-op")
            return
        }
        logger.i(TAG, "Monitoring:optOut")
        try {
            persistMonitoringPreference(OSTMonitoringPreference.OPTED_OUT)
            _preference.value = OSTMonitoringPreference.OPTED_OUT
            // Unregistering makes the orchestrator's activated flow emit false, and that emission
            // moves state from Active to Blocked(OPTED_OUT).
            backgroundOrchestrator.unregister()
        } catch (e: Exception) {
            logger.e(TAG, "optOut() failed unexpectedly", e)
        }
    }

    override suspend fun getDailySummaries(query: OSTDailySummariesQuery): List<OSTDailyBackgroundMeasurement> {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "getDailySummaries() called but SDK is not Identified — returning empty")
            return emptyList()
        }
        logger.i(TAG, "Monitoring:getDailySummaries")
        // Every stored record is read and then filtered and sorted in memory.
        val allRecords = bgRepository.readDailyBackgroundRecords()

        val filtered = allRecords.filter { measurement ->
            val date = LocalDate.parse(measurement.dateLocal)
            // A null bound leaves that side open; both bounds are inclusive.
            val fromOk = query.from?.let { date >= it } ?: true
            val toOk = query.to?.let { date <= it } ?: true
            fromOk && toOk
        }

        val sorted = when (query.order) {
            // Sorting compares the raw dateLocal strings, which matches date order for
            // ISO-formatted dates.
            OSTSortOrder.ASC -> filtered.sortedBy { it.dateLocal }
            OSTSortOrder.DESC -> filtered.sortedByDescending { it.dateLocal }
        }

        // take runs after sorting, so ASC returns the earliest maxDays days and DESC the latest.
        // Zero gives an empty list, and a negative value makes take throw.
        return sorted.take(query.maxDays)
    }

    override fun setCustomMonitoringNotification(notificationConfig: OSTNotificationConfig?) {
        logger.i(TAG, "Monitoring:setCustomMonitoringNotification")
        // The in-memory setting is updated as well as the persisted fields below.
        OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig = notificationConfig

        when (notificationConfig) {
            is OSTCustomNotificationConfig -> {
                preferenceManager.notificationConfigType = NotificationConfigType.CUSTOM
                preferenceManager.notificationAppName = notificationConfig.appName
                preferenceManager.notificationStepsGoal = notificationConfig.stepsGoal
                preferenceManager.notificationIcon = notificationConfig.icon
            }

            is OSTDefaultNotificationConfig -> {
                preferenceManager.notificationConfigType = NotificationConfigType.DEFAULT
                preferenceManager.notificationIcon = notificationConfig.icon
            }

            is OSTNativeNotificationConfig -> {
                preferenceManager.notificationConfigType = NotificationConfigType.NATIVE
                preferenceManager.notificationIcon = notificationConfig.icon
            }

            // A null config clears every stored notification field, including the walk score and
            // its timestamp.
            null -> {
                preferenceManager.notificationConfigType = null
                preferenceManager.notificationAppName = null
                preferenceManager.notificationStepsGoal = null
                preferenceManager.notificationIcon = null
                // Reset walk score.
                preferenceManager.notificationWalkScore = null
                // The timestamp is a non-null Long, so zero stands in as the cleared value.
                preferenceManager.notificationWalkScoreTimestamp = 0L
            }
        }
    }

    /**
     * The config, preference and identifiedJob collector are kept, so the next Identified emission
     * runs setupWhenIdentified again.
     */
    internal suspend fun onLogout() {
        logger.d(TAG, "Monitoring:onLogout")
        // Cleared first so that a new identification arriving during the suspending clears below
        // still triggers setup.
        isSessionSetUp = false
        // Background work is stopped and scheduled jobs cancelled before the repositories are
        // wiped.
        backgroundOrchestrator.unregister()
        healthCheckScheduler.cancelHealthCheckAlarm()
        syncScheduler.cancelAll()
        walkingBoutsRepository.clear()
        bgRepository.clear()
    }

    internal suspend fun onNotificationReceived() {
        logger.d(TAG, "Monitoring:onNotificationReceived")
        // Tags the heartbeat as coming from a push.
        heartbeatManager.sendHeartbeat(HeartbeatOrigin.PUSH_NOTIFICATION)
    }

    internal suspend fun onForceSync() {
        logger.d(TAG, "Monitoring:onForceSync")
        // The steps run in order: a heartbeat, then an upload of collected data, then a fetch of
        // the daily records.
        heartbeatManager.sendHeartbeat(HeartbeatOrigin.USER_ACTION)
        bgRepository.syncCollectedData()
        bgRepository.fetchDailyBackgroundRecords()
    }

    // region - AppForegroundListener - Lifecycle callback for resuming activity from background
    override fun onForegroundChanged(isInForeground: Boolean) {
        // Only logged; resume handling lives in onAppResumed.
        logger.d(TAG, "onForegroundChanged - isInForeground=$isInForeground")
    }

    override fun onAppResumed() {
        // Acts only when the permission goes from not granted to granted. Nothing here sets the
        // flag back to false, so only enable() refreshes it after a revoke.
        if (!isActivityRecognitionGranted && activityRecognitionPermissionGranted(context)) {
            logger.i(TAG, "ACTIVITY_RECOGNITION permission newly granted")
            isActivityRecognitionGranted = true
            // Step subscription and the orchestrator start were skipped earlier for lack of
            // permission, so both are retried here.
            initializeStepCollection()
            attemptStartMonitoring()
        }
    }
    // endregion AppForegroundListener

    private fun setupWhenIdentified(config: OSTMonitoringConfig) {
        logger.d(TAG, "Monitoring:setupWhenIdentified")

        // Each of the four workers is scheduled once per identified session.
        syncScheduler.scheduleHeartbeatWorker()
        syncScheduler.scheduleBgUploadWorker()
        syncScheduler.scheduleBgResultsWorker()
        syncScheduler.scheduleStepsWorker()

        // Each tag is watched in its own coroutine on applicationScope, so the monitors run on
        // their own and outlive this call.
        applicationScope.launch {
            syncScheduler.monitorWorkStatusByTag(
                "unique-analysed-samples-work"
            )
        }

        applicationScope.launch {
            syncScheduler.monitorWorkStatusByTag("unique-sync-work")
        }

        applicationScope.launch {
            syncScheduler.monitorWorkStatusByTag("unique-keep-alive-work")
        }

        applicationScope.launch {
            syncScheduler.monitorWorkStatusByTag("unique-steps-work")
        }

        healthCheckScheduler.scheduleHealthCheckAlarm()

        // Under auto-enroll, NOT_SET counts as consent. Under explicit opt-in, only OPTED_IN
        // starts monitoring; the other cases are only logged.
        when (config.enrollmentPolicy) {
            OSTMonitoringConfig.EnrollmentPolicy.AUTO_ENROLL_AFTER_AUTH -> {
                when (_preference.value) {
                    OSTMonitoringPreference.OPTED_OUT -> logger.i(
                        TAG,
                        "Auto-enroll skipped: user opted out"
                    )

                    OSTMonitoringPreference.NOT_SET,
                    OSTMonitoringPreference.OPTED_IN -> attemptStartMonitoring()
                }
            }

            OSTMonitoringConfig.EnrollmentPolicy.EXPLICIT_OPT_IN_REQUIRED -> {
                when (_preference.value) {
                    OSTMonitoringPreference.OPTED_IN -> attemptStartMonitoring()
                    OSTMonitoringPreference.NOT_SET ->
                        logger.i(TAG, "Explicit opt-in required: waiting for user consent")

                    OSTMonitoringPreference.OPTED_OUT ->
                        logger.i(TAG, "Explicit opt-in required: user opted out")
                }
            }
        }
    }

    private fun attemptStartMonitoring() {
        // Every check returns silently. The activated check stops a second register while the
        // orchestrator is already running.
        if (featuresRepository.features.value.monitoringKillSwitch) return
        if (sdkState.value !is OSTState.Identified) return
        if (_preference.value == OSTMonitoringPreference.OPTED_OUT) return
        if (backgroundOrchestrator.activated.value) return
        // Missing permissions make this a no-op; onAppResumed calls it again once activity
        // recognition is granted.
        if (!backgroundOrchestrator.enoughPermissions()) return

        logger.d(TAG, "Starting monitoring (prerequisites met)")
        backgroundOrchestrator.register(orchestratorConfig)
    }

    private fun initializeStepCollection() {
        // Without Play Services the Recording API subscription cannot be made, so step collection
        // is skipped.
        val apiAvailability = GoogleApiAvailability.getInstance()
        val availabilityStatus =
            apiAvailability.isGooglePlayServicesAvailable(context)

        if (availabilityStatus != ConnectionResult.SUCCESS) {
            logger.w(TAG, "Google Play Services not available, cannot subscribe to Recording API")
            return
        }

        // Permission check: ACTIVITY_RECOGNITION is required on Android 10+
        if (!activityRecognitionPermissionGranted(context)) {
            logger.d(
                TAG,
                "Activity recognition permission not granted, cannot subscribe to Recording API"
            )
            return
        }
        // The subscription completes asynchronously and its listeners only log, so callers never
        // learn whether it succeeded. enable() and onAppResumed can each subscribe again.
        val subscribeTask =
            FitnessLocal.getLocalRecordingClient(context)
                .subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
        subscribeTask.addOnSuccessListener {
            logger.d(TAG, "Step collection subscribed successfully")
        }.addOnFailureListener { e ->
            logger.w(TAG, "Failed to subscribe to step collection: ${e.message}")
        }
    }

    /**
     * A null or unrecognised stored string reads back as NOT_SET.
     */
    private fun readMonitoringPreference(): OSTMonitoringPreference {
        return when (preferenceManager.monitoringPreferenceV2) {
            "OPTED_IN" -> OSTMonitoringPreference.OPTED_IN
            "OPTED_OUT" -> OSTMonitoringPreference.OPTED_OUT
            else -> OSTMonitoringPreference.NOT_SET
        }
    }

    private fun persistMonitoringPreference(preference: OSTMonitoringPreference) {
        preferenceManager.monitoringPreferenceV2 = when (preference) {
            // NOT_SET is stored as null, which readMonitoringPreference maps back to NOT_SET, so
            // the round trip holds.
            OSTMonitoringPreference.NOT_SET -> null
            OSTMonitoringPreference.OPTED_IN -> "OPTED_IN"
            OSTMonitoringPreference.OPTED_OUT -> "OPTED_OUT"
        }
    }

    private fun computeMonitoringState(
        config: OSTMonitoringConfig?,
        preference: OSTMonitoringPreference,
        sdkState: OSTState,
        activated: Boolean
    ): OSTMonitoringRuntimeState {
        // Without a config the state is Inactive, whatever the other inputs are.
        val currentConfig = config ?: return OSTMonitoringRuntimeState.Inactive
        // The insertion-ordered set keeps the blockers in a fixed order: the policy blocker, then
        // identification, then permissions.
        val blockers = linkedSetOf<OSTMonitoringBlocker>()

        when (currentConfig.enrollmentPolicy) {
            OSTMonitoringConfig.EnrollmentPolicy.EXPLICIT_OPT_IN_REQUIRED -> {
                when (preference) {
                    OSTMonitoringPreference.OPTED_OUT -> blockers += OSTMonitoringBlocker.OPTED_OUT
                    OSTMonitoringPreference.NOT_SET -> blockers += OSTMonitoringBlocker.OPT_IN_REQUIRED
                    OSTMonitoringPreference.OPTED_IN -> {
                        // No blocker for this policy when the user has already opted in.
                    }
                }
            }

            OSTMonitoringConfig.EnrollmentPolicy.AUTO_ENROLL_AFTER_AUTH -> {
                if (preference == OSTMonitoringPreference.OPTED_OUT) {
                    blockers += OSTMonitoringBlocker.OPTED_OUT
                }
            }
        }

        if (sdkState !is OSTState.Identified) {
            blockers += OSTMonitoringBlocker.IDENTIFICATION_REQUIRED
        }

        // Read on the spot at each recomputation, not observed as a flow.
        if (!backgroundOrchestrator.enoughPermissions()) {
            blockers += OSTMonitoringBlocker.PERMISSIONS_REQUIRED
        }

        // Activation wins over blockers. With auto-enroll, OPTED_OUT and the orchestrator still
        // active, the result is Active; once activated is false it becomes Blocked({OPTED_OUT}).
        // With no blockers and not activated, for example auto-enroll, NOT_SET, identified and
        // permitted but not yet registered, the result is Inactive.
        return when {
            activated -> OSTMonitoringRuntimeState.Active
            blockers.isNotEmpty() -> OSTMonitoringRuntimeState.Blocked(blockers)
            else -> OSTMonitoringRuntimeState.Inactive
        }
    }

    /**
     * ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q), so older versions count
     * it as granted.
     */
    private fun activityRecognitionPermissionGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACTIVITY_RECOGNITION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

    internal companion object {
        private const val TAG = "MonitoringImpl"
    }
}
