/*
 * Coordinates background step monitoring for an identified patient. enable() stores the config,
 * listens for foreground changes, subscribes to step recording and, on the first non-null patient
 * context, runs once-per-session setup: it schedules workers and the health check, applies the
 * enrollment policy and registers for SDK events. optIn, optOut and the enrollment policy persist
 * the user's preference and start or unregister the orchestrator. attemptStartMonitoring is the
 * only place here that persists the enrolled identity and registers the orchestrator, and it
 * checks a fixed sequence of gates first. The public state flow is recomputed from config,
 * preference, patient context and orchestrator activation, while notification settings go to
 * preferences and are pushed to the running foreground service.
 */
package co.quaneno.android.core.monitoring

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.DrawableRes
import androidx.core.app.ActivityCompat

import co.quaneno.android.core.LogoutSubscriber
import co.quaneno.android.core.NotificationsSubscriber
import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OneStepImpl
import co.quaneno.android.core.PatientContext
import co.quaneno.android.core.SyncSubscriber
import co.quaneno.android.core.asErrorResult
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.models.OSTNotificationSettings
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.getMessageOrClassName
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BackgroundOrchestratorConfig
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.background.FgsStartRetryMarker
import co.quaneno.android.core.monitoring.background.OSTAlwaysOnForegroundService
import co.quaneno.android.core.monitoring.background.notification.NotificationIconResolver
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatOrigin
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.monitoring.syncer.WorkManagerHelper
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.platform.AppForegroundListener
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.fitness.FitnessLocal
import com.google.android.gms.fitness.data.LocalDataType

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Main class for the Background Monitoring module.
 * Implements the [OSTMonitoring] interface.
 */
internal class OSTMonitoringImpl(
    private val context: Context,
    private val backgroundOrchestrator: BackgroundOrchestrator,
    private val preferenceManager: PreferenceManager,
    private val bgRepository: BgRepository,
    private val walkingBoutsRepository: WalkingBoutsRepository,
    private val syncScheduler: SyncScheduler,
    private val healthCheckScheduler: HealthCheckScheduler,
    private val heartbeatManager: HeartbeatManager,
    private val logger: OSTLogHandler,
    private val featuresRepository: FeaturesRepository,
    private val appForegroundTracker: AppForegroundTracker,
    private val oneStepSdk: OneStepImpl,
    private val authRepository: AuthRepository,
    private val sdkScope: CoroutineScope,
    initialConfig: OSTMonitoringConfig?,
) : OSTMonitoring,
    SyncSubscriber,
    LogoutSubscriber,
    NotificationsSubscriber,
    AppForegroundListener {

    /**
     * Holds the current config, where null means monitoring was never enabled. It is written by
     * enable and updateConfig, and it is one of the four inputs to state.
     */
    private val _monitoringConfig = MutableStateFlow<OSTMonitoringConfig?>(initialConfig)

    internal val monitoringConfig: OSTMonitoringConfig?
        get() = _monitoringConfig.value

    /**
     * Passed to backgroundOrchestrator.register; enable replaces it with a fresh default instance
     * each time it succeeds.
     */
    private var orchestratorConfig: BackgroundOrchestratorConfig = BackgroundOrchestratorConfig()

    // Whether ACTIVITY_RECOGNITION was granted at the last check
    private var isActivityRecognitionGranted: Boolean = false
    /**
     * Makes setupWhenIdentified run once per session. logout resets it to false, so the next
     * non-null patient context runs setup again.
     */
    internal var isSessionSetUp: Boolean = false
    /**
     * Once true, any later enable call returns an InvalidState error, but only after it has
     * already replaced the config.
     */
    private var isEnabled: Boolean = false

    /**
     * Seeded at construction from the persisted preference string, so the user's last opt-in or
     * opt-out decision survives process restarts.
     */
    private val _preference = MutableStateFlow(readMonitoringPreference())

    override val preference: StateFlow<OSTMonitoringPreference> = _preference

    /**
     * Runtime state derived from the config, the preference, the patient context and the
     * orchestrator's activation; starts as [OSTMonitoringRuntimeState.Inactive].
     */
    override val state: StateFlow<OSTMonitoringRuntimeState> = combine(
        _monitoringConfig,
        preference,
        oneStepSdk.patientContext,
        backgroundOrchestrator.activated,
    ) { config, preference, patientContext, activated ->
        computeMonitoringState(config, preference, patientContext, activated)
    }.stateIn(sdkScope, SharingStarted.Eagerly, OSTMonitoringRuntimeState.Inactive)

    /**
     * The config is resolved and stored before the isEnabled check, so a repeated enable() still
     * updates the config flow, and therefore state, even though it reports "Already enabled".
     */
    override fun enable(config: (OSTMonitoringConfigScope.() -> Unit)?): OSTResult<Unit> {
        logger.event(SdkEvent.MONITORING_ENABLED, TAG)

        // A null lambda, or a scope whose conversion returns null, both fall back to
        // OSTMonitoringConfig.defaults().
        val resolvedConfig = config?.let {
            OSTMonitoringConfigScope().apply(it).toOSTMonitoringConfig() ?: OSTMonitoringConfig.defaults()
        } ?: OSTMonitoringConfig.defaults()
        _monitoringConfig.value = resolvedConfig

        if (isEnabled) {
            return asErrorResult(OSTError.Type.InvalidState, "Already enabled")
        }

        isEnabled = true
        // Reset per-session orchestrator config.
        orchestratorConfig = BackgroundOrchestratorConfig()
        // The enrollment policy name is persisted immediately, and attemptStartMonitoring writes
        // it again when monitoring actually starts.
        preferenceManager.monitoringEnrollmentPolicy = resolvedConfig.enrollmentPolicy.name
        // WorkManager is initialized here, before setupWhenIdentified schedules any sync workers.
        WorkManagerHelper.initialize(context, logger)
        // Registering this listener is what lets onForegroundChanged retry a pending
        // foreground-service start.
        appForegroundTracker.addListener(this)

        // Initialize state
        isActivityRecognitionGranted = activityRecognitionPermissionGranted(context)

        // This returns silently without Play Services or the activity permission; onAppResumed
        // calls it again once the permission appears.
        initializeStepCollection()

        // The collector lives as long as sdkScope and sees every non-null patient context. It
        // captures resolvedConfig, so session setup always uses the config from this enable call,
        // not later updateConfig values.
        sdkScope.launch {
            oneStepSdk.patientContext.filterNotNull().collect { patientContext ->
                // Set up only once per session
                if (!isSessionSetUp) {
                    isSessionSetUp = true

                    setupWhenIdentified(patientContext.oneStepPatientId, resolvedConfig)
                }
            }
        }

        return asSuccess(Unit)
    }

    override fun optIn(): OSTResult<Unit> {
        logger.event(SdkEvent.MONITORING_OPT_IN, TAG)
        return try {
            // The preference is persisted before the in-memory flow changes, so a crash in between
            // still leaves the stored opt-in in place.
            persistMonitoringPreference(OSTMonitoringPreference.OPTED_IN)
            _preference.value = OSTMonitoringPreference.OPTED_IN

            // The outcome of attemptStartMonitoring is not propagated. Once a patient is known,
            // optIn reports success, and gate failures such as missing permissions only show up
            // through state.
            val maybeSuccess =
                oneStepSdk.patientContext.value?.oneStepPatientId?.let { patientId ->
                    attemptStartMonitoring(patientId)
                    asSuccess(Unit)
                }

            // Without a patient this returns NotIdentified, but OPTED_IN is already persisted, so
            // setupWhenIdentified will start monitoring when a patient arrives.
            maybeSuccess ?: asErrorResult(OSTError.Type.NotIdentified, "Not authenticated")
        } catch (e: Exception) {
            logger.e(TAG, "optIn() failed unexpectedly", e)
            asErrorResult(OSTError.Type.Unknown, e.getMessageOrClassName())
        }
    }

    /**
     * optOut persists OPTED_OUT and unregisters the orchestrator whether or not it was active.
     * Scheduled workers, the health check and the persisted identity are left untouched here.
     */
    override fun optOut(): OSTResult<Unit> {
        logger.event(SdkEvent.MONITORING_OPT_OUT, TAG)
        return try {
            persistMonitoringPreference(OSTMonitoringPreference.OPTED_OUT)
            _preference.value = OSTMonitoringPreference.OPTED_OUT

            backgroundOrchestrator.unregister()


            asSuccess(Unit)
        } catch (e: Exception) {
            logger.e(TAG, "optOut() failed unexpectedly", e)
            asErrorResult(OSTError.Type.Unknown, e.getMessageOrClassName())
        }
    }

    override suspend fun getDailySummaries(query: (OSTDailySummariesQueryScope.() -> Unit)?): OSTResult<List<OSTDailyBackgroundMeasurement>> {
        logger.i(TAG, "Monitoring:getDailySummaries")
        // A null lambda or a null conversion result falls back to the default
        // OSTDailySummariesQuery.
        val ostQuery = query?.let { OSTDailySummariesQueryScope().apply(it).toOSTDailySummariesQuery() ?: OSTDailySummariesQuery() } ?: OSTDailySummariesQuery()
        return asSuccess(getDailySummariesStatic(bgRepository, ostQuery))
    }

    /**
     * A null lambda clears every stored notification field. Each config type records its type
     * marker plus its own fields, and every non-null type also stores its icon.
     */
    override fun setCustomMonitoringNotification(notificationConfig: (OSTNotificationConfigScope.() -> Unit)?): OSTResult<Unit> {
        logger.i(TAG, "Monitoring:setCustomMonitoringNotification")

        val ostNotificationConfig = notificationConfig?.let { OSTNotificationConfigScope().apply(notificationConfig).toOSTNotificationConfig() }
        // The config is kept in the in-memory settings holder as well as being persisted field by
        // field below.
        OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig = ostNotificationConfig

        when (ostNotificationConfig) {
            is OSTDefaultNotificationConfig -> {
                preferenceManager.notificationConfigType = NotificationConfigType.DEFAULT
                persistNotificationIcon(ostNotificationConfig.icon)
            }

            is OSTCustomNotificationConfig -> {
                preferenceManager.notificationConfigType = NotificationConfigType.CUSTOM
                preferenceManager.notificationAppName = ostNotificationConfig.appName
                preferenceManager.notificationStepsGoal = ostNotificationConfig.stepsGoal
                persistNotificationIcon(ostNotificationConfig.icon)
            }

            // Clearing the config also resets the walk-score fields, with the timestamp set to 0L
            // rather than null.
            null -> {
                preferenceManager.notificationConfigType = null
                preferenceManager.notificationAppName = null
                preferenceManager.notificationStepsGoal = null
                preferenceManager.setNotificationIcon(null, null)
                // Clear stale walk-score fields.
                preferenceManager.notificationWalkScore = null
                preferenceManager.notificationWalkScoreTimestamp = 0L
            }

            is OSTNativeNotificationConfig -> {
                preferenceManager.notificationConfigType = NotificationConfigType.NATIVE
                persistNotificationIcon(ostNotificationConfig.icon)
            }
        }

        // Push the new content/icon to the running foreground monitoring notification.
        val updated = OSTAlwaysOnForegroundService.updateNotification(context)
        // The boolean from updateNotification is only logged; this method succeeds either way.
        logger.d(TAG, "setCustomMonitoringNotification: notification repaint requested=$updated")
        return asSuccess(Unit)
    }

    override fun isMonitoringNotificationDismissible(): Boolean =
        preferenceManager.notificationDismissible

    override fun setMonitoringNotificationDismissible(dismissible: Boolean): OSTResult<Unit> {
        logger.i(TAG, "Monitoring:setMonitoringNotificationDismissible", mapOf("dismissible" to dismissible))
        // The flag is persisted first, so the repaint below reads the new value.
        preferenceManager.notificationDismissible = dismissible
        // Push the dismiss-setting change onto the live foreground notification.
        OSTAlwaysOnForegroundService.updateNotification(context)
        return asSuccess(Unit)
    }

    /**
     * Persist the icon resource id together with its resource entry name.
     */
    private fun persistNotificationIcon(@DrawableRes icon: Int) {
        // Stores both the numeric resource id and the entry name that NotificationIconResolver
        // derives from it.
        preferenceManager.setNotificationIcon(icon, NotificationIconResolver.entryName(context, icon))
    }

    /**
     * Clean up monitoring-specific data on logout.
     */
    override suspend fun logout(): OSTResult<Unit> {
        // logout does not reset isEnabled, preference or the foreground listener, so an enabled
        // instance stays enabled across patients.
        logger.d(TAG, "Monitoring:onLogout")
        // Cleared first so that the still-running patient-context collector in enable will redo
        // setup for the next patient.
        isSessionSetUp = false
        // Unregister from background orchestrator
        backgroundOrchestrator.unregister()

        // Cancel health check alarms and workers
        healthCheckScheduler.cancelHealthCheckAlarm()
        syncScheduler.cancelAll()

        // Clear all local data
        walkingBoutsRepository.clear()
        // Local data is cleared after the alarms and workers are cancelled, so none of them run
        // against data being removed.
        bgRepository.clear()

        return asSuccess(Unit)
    }

    override suspend fun onNotificationReceived(): OSTResult<Unit> {
        logger.d(TAG, "Monitoring:onNotificationReceived")
        return try {
            // A push notification is treated as a liveness signal; any exception becomes an
            // Unknown error result instead of propagating.
            heartbeatManager.sendHeartbeat(HeartbeatOrigin.PUSH_NOTIFICATION)
            asSuccess(Unit)
        } catch (e: Exception) {
            logger.e(TAG, "Failed to handleNotification", e)
            asErrorResult(OSTError.Type.Unknown, "Failed to handle notification: ${e.getMessageOrClassName()}")
        }
    }

    override suspend fun sync(): OSTResult<Unit> {
        logger.d(TAG, "Monitoring:onForceSync")
        // The heartbeat is sent before the authentication check, so it goes out even when the sync
        // is refused.
        heartbeatManager.sendHeartbeat(HeartbeatOrigin.USER_ACTION)
        // Resolve the patient from the current auth state; abort the sync if there is none.
        val patientId = oneStepSdk.patientContext.value?.oneStepPatientId
        if (patientId == null) {
            logger.w(TAG, "onForceSync skipped: not authenticated")
            return asErrorResult(OSTError.Type.NotIdentified, "Not authenticated")
        }
        // Collected data is uploaded before daily records are fetched, and exceptions from either
        // call are not caught here.
        bgRepository.syncCollectedData(patientId.value)
        bgRepository.fetchDailyBackgroundRecords(patientId.value)
        return asSuccess(Unit)
    }

    override fun onForegroundChanged(isInForeground: Boolean) {
        logger.d(TAG, "onForegroundChanged - isInForeground=$isInForeground")
        // Only a move to the foreground triggers a retry; moving to the background does nothing.
        if (isInForeground) {
            retryDeniedForegroundServiceStart()
        }
    }

    /**
     * Retries a pending foreground-service start when the app comes to the foreground.
     * If monitoring is currently blocked (kill switch, opted out, no persisted patient or
     * missing permissions), the pending marker is cleared and no retry is made.
     */
    private fun retryDeniedForegroundServiceStart() {
        // The gates mirror attemptStartMonitoring, except the patient comes from preferences
        // rather than the live patient context and activation is not checked. The first gate that
        // fails names the reason.
        if (!FgsStartRetryMarker.isPending(context)) return
        val blockedReason = when {
            featuresRepository.features.value.monitoringKillSwitch -> "monitoring kill switch is on"
            _preference.value == OSTMonitoringPreference.OPTED_OUT -> "opted out"
            preferenceManager.patientId == null -> "no persisted patient"
            !backgroundOrchestrator.enoughPermissions() -> "not enough permissions"
            else -> null
        }
        if (blockedReason != null) {
            logger.i(TAG, "fgs_retry_abandoned — $blockedReason")
            // The marker is cleared when a gate blocks, so later foreground transitions do not
            // retry even after the blocker is lifted.
            FgsStartRetryMarker.clear(context)
            return
        }
        backgroundOrchestrator.retryForegroundServiceStartIfPending()
    }

    /**
     * This only reacts to the permission going from denied to granted; the flag is only ever set
     * to true here.
     */
    override fun onAppResumed() {
        // Handle activity recognition permission being granted after monitoring was enabled
        if (!isActivityRecognitionGranted && activityRecognitionPermissionGranted(context)) {
            logger.i(TAG, "ACTIVITY_RECOGNITION permission newly granted")
            isActivityRecognitionGranted = true
            initializeStepCollection()

            // attemptStartMonitoring re-checks the eligibility gates before persisting any identity.
            val maybeId = oneStepSdk.patientContext.value?.oneStepPatientId?.let { patientId ->
                attemptStartMonitoring(patientId)
            }
            // attemptStartMonitoring always returns a non-null result, so this log line runs only
            // when there is no patient context.
            maybeId ?: logger.d(TAG, "ACTIVITY_RECOGNITION permission newly granted but no patient ID")
        }
    }

    /**
     * Update monitoring configuration at runtime.
     */
    internal fun updateConfig(config: OSTMonitoringConfig?) {
        // A null config drives state to Inactive but does not unregister the orchestrator.
        _monitoringConfig.value = config
    }

    /**
     * Schedules the sync workers and the health check once a patient is identified,
     * then applies the enrollment policy and registers for SDK events.
     */
    private fun setupWhenIdentified(patientId: OSTPatientId, config: OSTMonitoringConfig) {
        logger.d(TAG, "Monitoring:setupWhenIdentified")
        // Five periodic workers are scheduled; what each one does lives in SyncScheduler.
        syncScheduler.scheduleHeartbeatWorker()
        syncScheduler.scheduleBgUploadWorker()
        syncScheduler.scheduleBgResultsWorker()
        syncScheduler.scheduleStepsWorker()
        syncScheduler.scheduleMotionMeasurementSyncWorker()

        // Each monitor runs in its own sdkScope coroutine, so setup continues without waiting on
        // them. The tags are passed as literal strings.
        sdkScope.launch { syncScheduler.monitorWorkStatusByTag("unique-analysed-samples-work") }
        sdkScope.launch { syncScheduler.monitorWorkStatusByTag("unique-sync-work") }
        sdkScope.launch { syncScheduler.monitorWorkStatusByTag("unique-keep-alive-work") }
        sdkScope.launch { syncScheduler.monitorWorkStatusByTag("unique-steps-work") }

        // The health check alarm is scheduled whatever the enrollment outcome below turns out to
        // be.
        healthCheckScheduler.scheduleHealthCheckAlarm()
        // AUTO_ENROLL_AFTER_AUTH starts on NOT_SET or OPTED_IN, while EXPLICIT_OPT_IN_REQUIRED
        // starts only on OPTED_IN; OPTED_OUT never starts. Any gate failure inside
        // attemptStartMonitoring is ignored here.
        when (config.enrollmentPolicy) {
            OSTMonitoringConfig.EnrollmentPolicy.AUTO_ENROLL_AFTER_AUTH -> {
                when (_preference.value) {
                    OSTMonitoringPreference.OPTED_OUT -> logger.i(TAG, "Auto-enroll skipped: user opted out")
                    OSTMonitoringPreference.OPTED_IN, OSTMonitoringPreference.NOT_SET -> {
                        attemptStartMonitoring(patientId)
                    }
                }
            }

            OSTMonitoringConfig.EnrollmentPolicy.EXPLICIT_OPT_IN_REQUIRED -> {
                when (_preference.value) {
                    OSTMonitoringPreference.OPTED_OUT -> logger.i(TAG, "Explicit opt-in required: user opted out")
                    OSTMonitoringPreference.OPTED_IN -> attemptStartMonitoring(patientId)
                    OSTMonitoringPreference.NOT_SET -> logger.i(TAG, "Explicit opt-in required: waiting for user consent")
                }
            }
        }

        // Register for sync, logout and notification events
        oneStepSdk.registerSyncSubscriber(this::class, this)
        oneStepSdk.registerLogoutSubscriber(this::class, this)
        oneStepSdk.registerNotificationsSubscriber(this::class, this)
    }

    /**
     * Persists the patient identity and registers the background orchestrator once all
     * prerequisites are met. Otherwise returns an error naming the first failed gate.
     */
    private fun attemptStartMonitoring(patientId: OSTPatientId): OSTResult<Unit> {
        // The gates run in order and the first failure wins. For example, with the kill switch on
        // and the user opted out, the error is "monitoring kill switch is on".
        val maybeError = if (featuresRepository.features.value.monitoringKillSwitch) {
            asErrorResult(OSTError.Type.InvalidState, "monitoring kill switch is on")
        } else if (_preference.value == OSTMonitoringPreference.OPTED_OUT) {
            asErrorResult(OSTError.Type.InvalidState, "opted out")
        } else if (backgroundOrchestrator.activated.value) {
            asErrorResult(OSTError.Type.InvalidState, "background orchestrated already activated")
        } else if (!backgroundOrchestrator.enoughPermissions()) {
            asErrorResult(OSTError.Type.InvalidState, "not enough permissions")
        } else {
            null
        }

        // The policy comes from the current config flow rather than the config used for setup, and
        // falls back to defaults when it is null.
        return maybeError ?: run {
            // Snapshot the policy at register time.
            val currentConfig = _monitoringConfig.value ?: OSTMonitoringConfig.defaults()
            preferenceManager.monitoringEnrollmentPolicy = currentConfig.enrollmentPolicy.name
            // The identity is persisted before register, so the orchestrator start is always
            // preceded by a stored enrolled patient.
            authRepository.persistEnrolledPatientIdentity(patientId)
            logger.d(TAG, "Starting monitoring (prerequisites met)")

            // The orchestrator's own result becomes this method's result.
            backgroundOrchestrator.register(patientId, orchestratorConfig)
        }
    }

    /**
     * Initialize step collection by subscribing to the Recording API.
     */
    private fun initializeStepCollection() {
        // Check Play Services availability
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(context)
        // Any code other than SUCCESS, including an update-required result, skips the
        // subscription.
        if (resultCode != ConnectionResult.SUCCESS) {
            logger.w(TAG, "Google Play Services not available, cannot subscribe to Recording API")
            return
        }

        // Check activity recognition permission
        if (!activityRecognitionPermissionGranted(context)) {
            logger.d(TAG, "Activity recognition permission not granted, cannot subscribe to Recording API")
            return
        }

        // The subscription is asynchronous and its outcome is only logged, so enable and
        // onAppResumed do not wait for it or fail because of it.
        FitnessLocal.getLocalRecordingClient(context)
            .subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
            .addOnSuccessListener {
                logger.d(TAG, "Step collection subscribed successfully")
            }
            .addOnFailureListener { e ->
                logger.w(TAG, "Failed to subscribe to step collection: ${e.message}")
            }
    }

    /**
     * A null or unrecognized stored string maps to NOT_SET.
     */
    private fun readMonitoringPreference(): OSTMonitoringPreference = when (preferenceManager.monitoringPreferenceV2) {
        "OPTED_IN" -> OSTMonitoringPreference.OPTED_IN
        "OPTED_OUT" -> OSTMonitoringPreference.OPTED_OUT
        else -> OSTMonitoringPreference.NOT_SET
    }

    private fun persistMonitoringPreference(preference: OSTMonitoringPreference) {
        // NOT_SET is written as null, so persisting it and reading it back returns NOT_SET again.
        preferenceManager.monitoringPreferenceV2 =
            when (preference) {
                OSTMonitoringPreference.OPTED_OUT -> "OPTED_OUT"
                OSTMonitoringPreference.OPTED_IN -> "OPTED_IN"
                OSTMonitoringPreference.NOT_SET -> null
            }
    }

    /**
     * Computes [OSTMonitoringRuntimeState] from the four observable inputs.
     *
     * - `config == null` → [OSTMonitoringRuntimeState.Inactive].
     * - Blockers are collected from the enrollment policy and preference, a missing patient
     *   context ([OSTMonitoringBlocker.IDENTIFICATION_REQUIRED]) and missing permissions
     *   ([OSTMonitoringBlocker.PERMISSIONS_REQUIRED]).
     * - Activated → Active; otherwise Blocked with the collected blockers, or Inactive if none.
     */
    private fun computeMonitoringState(
        config: OSTMonitoringConfig?,
        preference: OSTMonitoringPreference,
        patientContext: PatientContext?,
        activated: Boolean,
    ): OSTMonitoringRuntimeState {
        // An absent config means enable was never called, which takes priority over every other
        // input.
        if (config == null) return OSTMonitoringRuntimeState.Inactive

        // A set, so each blocker appears at most once.
        val blockers = mutableSetOf<OSTMonitoringBlocker>()

        // Only EXPLICIT_OPT_IN_REQUIRED treats NOT_SET as a blocker (OPT_IN_REQUIRED); both
        // policies block on OPTED_OUT.
        when (config.enrollmentPolicy) {
            OSTMonitoringConfig.EnrollmentPolicy.AUTO_ENROLL_AFTER_AUTH -> {
                if (preference == OSTMonitoringPreference.OPTED_OUT) {
                    blockers += OSTMonitoringBlocker.OPTED_OUT
                }
            }

            OSTMonitoringConfig.EnrollmentPolicy.EXPLICIT_OPT_IN_REQUIRED -> when (preference) {
                OSTMonitoringPreference.OPTED_OUT -> blockers += OSTMonitoringBlocker.OPTED_OUT
                OSTMonitoringPreference.OPTED_IN -> {
                    // No blocker.
                }

                OSTMonitoringPreference.NOT_SET -> blockers += OSTMonitoringBlocker.OPT_IN_REQUIRED
            }
        }

        if (patientContext == null) blockers += OSTMonitoringBlocker.IDENTIFICATION_REQUIRED
        // Permissions are read directly rather than observed, so a permission change only shows up
        // when one of the four combined inputs emits.
        if (!backgroundOrchestrator.enoughPermissions()) blockers += OSTMonitoringBlocker.PERMISSIONS_REQUIRED

        // Activation overrides blockers. For example, opted out while still activated yields
        // Active, and opted in with a patient and permissions but not activated yields Inactive.
        return when {
            activated -> OSTMonitoringRuntimeState.Active
            blockers.isNotEmpty() -> OSTMonitoringRuntimeState.Blocked(blockers)
            else -> OSTMonitoringRuntimeState.Inactive
        }
    }

    /**
     * Below API 29 (Q) the permission is not a runtime permission, so it counts as granted.
     */
    private fun activityRecognitionPermissionGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACTIVITY_RECOGNITION,
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

    companion object {
        private const val TAG = "MonitoringImpl"

        /**
         * Static helper to query daily summaries from local database.
         * Used by OSTMonitoringImpl and can be called directly.
         */
        suspend fun getDailySummariesStatic(
            bgRepository: BgRepository,
            query: OSTDailySummariesQuery,
        ): List<OSTDailyBackgroundMeasurement> {
            // Every stored record is read and then filtered in memory.
            val measurements = bgRepository.readDailyBackgroundRecords()

            val filtered = measurements.filter { measurement ->
                val date = LocalDate.parse(measurement.dateLocal)
                // Both bounds are inclusive, so a record dated exactly on from or to is kept, and
                // a null bound leaves that side open.
                val afterFrom = query.from == null || !date.isBefore(query.from)
                val beforeTo = query.to == null || !date.isAfter(query.to)
                afterFrom && beforeTo
            }

            val sorted = when (query.order) {
                // The dates are sorted as strings, which matches chronological order because
                // parsing above has already required the ISO year-month-day format.
                OSTSortOrder.ASC -> filtered.sortedBy { it.dateLocal }
                OSTSortOrder.DESC -> filtered.sortedByDescending { it.dateLocal }
            }

            // maxDays is applied after sorting, so DESC keeps the most recent days and ASC the
            // oldest. Zero returns an empty list and a negative value makes take throw.
            return sorted.take(query.maxDays)
        }
    }
}
