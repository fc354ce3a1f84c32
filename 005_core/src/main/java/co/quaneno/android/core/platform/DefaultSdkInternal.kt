/*
 * Runs the SDK lifecycle behind SdkInternal and owns writes to the shared OSTState flow.
 * initialize checks the device and client token, records install-wide preferences, applies
 * configuration, and sets the state to Ready or Identified. identify and connectAsOneStepClinician
 * authenticate through AuthRepository; on success they set Identified and launch onAuthSuccess
 * without waiting for it. logout, sync, handleNotification and updateUserAttributes return early
 * unless the state is Identified, then do their work in coroutines. MotionLab and Monitoring are
 * built lazily and receive the same read-only state, so transitions made here are what they
 * observe.
 */
package co.quaneno.android.core.platform

import android.app.Application
import android.content.Context
import co.quaneno.android.core.OSTConfiguration
import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.OSTState
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.common.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionExpiredNotifier
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.internal.logging.dataDogInstance
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.insights.Insights
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import co.quaneno.android.core.insights.internal.InsightsImpl
import co.quaneno.android.core.monitoring.Monitoring
import co.quaneno.android.core.monitoring.MonitoringImpl
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.motionLab.MotionLab
import co.quaneno.android.core.motionLab.MotionLabImpl
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.recorder.Recorder
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository
import com.datadog.android.Datadog
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The mutable state flow and the events flow are injected rather than created here, so this class
 * writes into a flow its caller constructed; consumers get only the read-only state view.
 */
internal class DefaultSdkInternal(
    private val context: Context,
    private val logger: OSTLogHandler,
    private val preferenceManager: PreferenceManager,
    private val recorder: Recorder,
    private val backgroundOrchestrator: BackgroundOrchestrator,
    private val bgRepository: BgRepository,
    private val motionMeasurementRepository: MotionMeasurementRepository,
    private val normsRepo: MotionIntelligenceRepository,
    private val walkingBoutsRepository: WalkingBoutsRepository,
    private val featuresRepository: FeaturesRepository,
    private val authRepository: AuthRepository,
    private val healthCheckScheduler: HealthCheckScheduler,
    private val syncScheduler: SyncScheduler,
    private val heartbeatManager: HeartbeatManager,
    private val appForegroundTracker: AppForegroundTracker,
    private val applicationScope: CoroutineScope,
    private val networkScope: CoroutineScope,
    private val gyroCheck: GyroCheck,
    private val remoteDataSource: RemoteDataSource,
    private val sessionExpiredNotifier: SessionExpiredNotifier,
    private val _state: MutableStateFlow<OSTState>,
    override val events: Flow<OSTEvent>,
) : SdkInternal {

    companion object {
        private const val TAG = "DefaultSdkInternal"
        /**
         * Codes carried by OSTState.Error when initialize or the session-expired listener fails,
         * as opposed to the OSTResult.Code values returned from identify and the other calls.
         */
        private const val ERROR_CODE_INVALID_TOKEN = 1001
        private const val ERROR_CODE_NO_GYROSCOPE = 1003
        private const val ERROR_CODE_SESSION_EXPIRED = 1004
    }

    /**
     * Read-only view handed to callers and to the lazily built modules; every transition goes
     * through _state.
     */
    override val state: StateFlow<OSTState> = _state.asStateFlow()

    /**
     * Not constructed until motionLab is first read, or until logout or sync casts it, so a host
     * that never uses it pays nothing until then.
     */
    private val _motionLab: MotionLab by lazy {
        MotionLabImpl(
            recorder = recorder,
            preferenceManager = preferenceManager,
            motionMeasurementRepository = motionMeasurementRepository,
            logger = logger,
            coroutineScope = applicationScope,
            sdkState = state,
        )
    }

    private val _monitoring: Monitoring by lazy {
        MonitoringImpl(
            context = context,
            backgroundOrchestrator = backgroundOrchestrator,
            preferenceManager = preferenceManager,
            bgRepository = bgRepository,
            walkingBoutsRepository = walkingBoutsRepository,
            syncScheduler = syncScheduler,
            healthCheckScheduler = healthCheckScheduler,
            heartbeatManager = heartbeatManager,
            logger = logger,
            coroutineScope = applicationScope,
            sdkState = state,
            featuresRepository = featuresRepository,
            appForegroundTracker = appForegroundTracker,
        )
    }

    /**
     * Unlike the other two modules, Insights runs on networkScope and is not given the SDK state,
     * so it does not see identification changes.
     */
    private val _insights: Insights by lazy {
        InsightsImpl(
            movementNormsRepository = normsRepo,
            logger = logger,
            coroutineScope = networkScope,
        )
    }

    /**
     * Each getter reads the lazy delegate, so the first access triggers construction and later
     * ones return the same instance.
     */
    override val motionLab: MotionLab get() = _motionLab
    override val monitoring: Monitoring get() = _monitoring
    override val insights: Insights get() = _insights

    override fun initialize(
        application: Application,
        clientToken: String?,
        config: OSTConfiguration,
    ) {
        // Checked first so a device without a gyroscope gets Error 1003 before any token is
        // stored, listener started or preference written.
        if (!gyroCheck.hasGyroscope()) {
            logger.w(TAG, "initialize failed: device does not have a gyroscope sensor")
            _state.value = OSTState.Error(
                ERROR_CODE_NO_GYROSCOPE,
                "Device does not have a gyroscope sensor. The OneStep SDK requires a gyroscope for motion analysis."
            )
            return
        }

        // A null token is accepted because identify can supply one later; only a present but blank
        // value such as "  " is rejected with 1001.
        if (clientToken != null && clientToken.isBlank()) {
            logger.w(TAG, "initialize failed: clientToken cannot be empty")
            _state.value = OSTState.Error(ERROR_CODE_INVALID_TOKEN, "Client token cannot be empty")
            return
        }

        // Stored only when non-null, so a token saved by an earlier run survives initialize(null).
        clientToken?.let { preferenceManager.clientToken = it }

        // Collects 401 notifications for the lifetime of applicationScope; each one clears both
        // preference and repository sessions and moves the state to Error 1004. Each call to
        // initialize starts another collector.
        applicationScope.launch {
            sessionExpiredNotifier.sessionExpired.collect {
                logger.w(TAG, "Session expired — received 401 Unauthorized")
                preferenceManager.clearUserSession()
                authRepository.clearLocalSession()
                _state.value = OSTState.Error(ERROR_CODE_SESSION_EXPIRED, "Session expired. Please re-authenticate.")
            }
        }

        // Install-wide values are written before configuration, and the base URL override is
        // applied before the state becomes Ready or Identified.
        doOncePerSdkInstallation()
        applyConfiguration(config)
        appForegroundTracker.register()

        // A session persisted from a previous run restores Identified without calling identify
        // again; a null customer id falls back to an empty string.
        if (authRepository.isAuthenticated()) {
            _state.value = OSTState.Identified(authRepository.getAuthenticatedCustomerId() ?: "")
        } else {
            _state.value = OSTState.Ready
        }

        logger.i(TAG, "SDK initialized successfully")
    }

    /**
     * Every value is written only when unset, so repeated initialize calls keep the original
     * first-seen time, installation UUID and package name.
     */
    private fun doOncePerSdkInstallation() {
        // Zero is treated as never recorded.
        if (preferenceManager.firstSeen == 0L) {
            preferenceManager.firstSeen = System.currentTimeMillis()
        }

        if (preferenceManager.installationUUID.isBlank()) {
            preferenceManager.installationUUID = UUID.randomUUID().toString()
        }

        // Store the consumer app's package name from the application context
        val pref = preferenceManager.consumerPackageName
        // Both null and blank count as unset.
        if (pref == null || pref.isBlank()) {
            preferenceManager.consumerPackageName = context.applicationContext.packageName
        }
    }

    private fun applyConfiguration(config: OSTConfiguration) {
        // The OSTEnv value must be a String; any other type makes the cast throw out of
        // initialize. The override is also persisted so the stored endpoint matches the one in
        // use.
        config.additionalConfig["OSTEnv"]?.let { baseUrl ->
            remoteDataSource.overrideBaseUrl(baseUrl as String)
            preferenceManager.customEndPoint = baseUrl
        }
        // Only a Boolean true enables Logcat output; a missing key or the string "true" gives
        // false, and this is rewritten on every initialize.
        preferenceManager.enableLogcatLogs = config.additionalConfig["Logging"] == true
    }

    override suspend fun identify(
        userId: String,
        identityVerification: String?,
        clientToken: String?,
        userAttributes: OSTUserAttributes?,
    ): OSTResult<Unit> {
        logger.i(TAG, "identify")

        // A single snapshot decides the branch; Ready and Error fall through to authentication,
        // while Uninitialized and Identified return here.
        val currentState = _state.value
        when {
            currentState is OSTState.Uninitialized -> {
                logger.w(TAG, "SDK must be initialized before calling identify.")
                return OSTResult.Error(
                    OSTResult.Code.NOT_INITIALIZED,
                    "SDK must be initialized before calling identify."
                )
            }

            // Switching users requires logout first; for example, Identified("a") followed by
            // identify("b") returns ALREADY_IDENTIFIED without any network call.
            currentState is OSTState.Identified && currentState.userId != userId -> {
                logger.w(TAG, "identify called with different userId. Call logout() first.")
                return OSTResult.Error(
                    OSTResult.Code.ALREADY_IDENTIFIED,
                    "Already identified as ${currentState.userId}. Call logout() before switching users."
                )
            }

            // Re-identifying the same user skips authentication; the attribute update is
            // fire-and-forget, so its failure never reaches the caller's result.
            currentState is OSTState.Identified -> {
                logger.i(TAG, "identify - already identified with the same user")
                if (userAttributes != null) {
                    logger.d(TAG, "identify - updating user profile for existing session")
                    networkScope.launch { authRepository.updateUserInfo(userAttributes) }
                }
                return OSTResult.Success(Unit)
            }
        }

        // The late token is persisted before validation, so it stays stored even if the userId
        // check below fails.
        if (clientToken != null) {
            logger.d(TAG, "identify - using late-arrived client token")
            preferenceManager.clientToken = clientToken
        }

        val tokenToUse = preferenceManager.clientToken

        // The token is either the one just saved or the one kept from initialize; with neither,
        // this error wins over a blank userId because it is checked first.
        if (tokenToUse.isNullOrBlank()) {
            logger.w(TAG, "identify called but no client token available")
            return OSTResult.Error(
                OSTResult.Code.INVALID_CLIENT_TOKEN,
                "No client token available. Pass a client token to initialize() or identify()."
            )
        }

        if (userId.isBlank()) {
            logger.w(TAG, "identify failed: userId cannot be empty")
            return OSTResult.Error(OSTResult.Code.INVALID_ARGUMENT, "userId cannot be empty")
        }

        return try {
            // The repository result is returned unchanged in both cases; only Success changes
            // state.
            val result = authRepository.authenticate(
                clientToken = tokenToUse,
                customerId = userId,
                identityVerification = identityVerification
            )
            when (result) {
                is OSTResult.Success -> {
                    logger.i(TAG, "User identified successfully")

                    // State becomes Identified before the profile update and before onAuthSuccess
                    // runs, so modules observing the state react right away.
                    _state.value = OSTState.Identified(userId)

                    if (userAttributes != null) {
                        logger.d(TAG, "identify - update user profile")
                        authRepository.updateUserInfo(userAttributes)
                    }

                    // Launched rather than awaited, so identify returns before device info and
                    // feature flags are fetched.
                    applicationScope.launch {
                        onAuthSuccess()
                    }
                }

                is OSTResult.Error -> {
                    logger.w(TAG, "Authentication failed: ${result.message}")
                }
            }
            result
        } catch (e: Exception) {
            logger.e(TAG, "Unexpected error during identify", e)
            OSTResult.Error(
                OSTResult.Code.UNKNOWN,
                "Unexpected error during identification"
            )
        }
    }

    /**
     * Unlike identify, this path needs no client token and does not compare against an already
     * identified user; only Uninitialized blocks it.
     */
    override suspend fun connectAsOneStepClinician(
        userId: String,
        jwt: String,
    ): OSTResult<Unit> {
        logger.i(TAG, "connectAsOneStepClinician")

        if (state.value is OSTState.Uninitialized) {
            logger.w(TAG, "SDK must be initialized before calling connectAsOneStepClinician.")
            return OSTResult.Error(
                OSTResult.Code.NOT_INITIALIZED,
                "SDK must be initialized before calling connectAsOneStepClinician."
            )
        }

        if (userId.isBlank()) {
            logger.w(TAG, "connectAsOneStepClinician failed: userId cannot be empty")
            return OSTResult.Error(OSTResult.Code.INVALID_ARGUMENT, "userId cannot be empty")
        }

        if (jwt.isBlank()) {
            logger.w(TAG, "connectAsOneStepClinician failed: jwt cannot be empty")
            return OSTResult.Error(OSTResult.Code.INVALID_ARGUMENT, "jwt cannot be empty")
        }

        return try {
            val result = authRepository.authenticateAsOneStepClinician(
                customerId = userId,
                jwt = jwt,
            )
            when (result) {
                is OSTResult.Success -> {
                    logger.i(TAG, "Clinician authenticated successfully: $userId")
                    _state.value = OSTState.Identified(userId)
                    // Same post-authentication work as identify, also not awaited.
                    applicationScope.launch {
                        onAuthSuccess()
                    }
                }

                is OSTResult.Error -> {
                    logger.w(TAG, "Clinician authentication failed: ${result.message}")
                }
            }
            result
        } catch (e: Exception) {
            logger.e(TAG, "Unexpected error during connectAsOneStepClinician", e)
            OSTResult.Error(
                OSTResult.Code.UNKNOWN,
                "Unexpected error during clinician authentication"
            )
        }
    }

    /**
     * Runs sequentially: monitoring user info gets the patient id (not the customer id passed to
     * identify), then device info is sent, then features are fetched. Exceptions here are not
     * caught in this method.
     */
    private suspend fun onAuthSuccess() {
        Datadog.setUserInfo(
            id = authRepository.getAuthenticatedPatientId() ?: "",
            instance = dataDogInstance(context)
        )

        authRepository.updateDeviceInfo()
        featuresRepository.fetch()
    }

    override fun logout() {
        // Only an Identified session can be logged out; any other state leaves everything
        // untouched.
        if (state.value !is OSTState.Identified) {
            logger.w(TAG, "logout called but SDK is not in Identified state — no-op")
            return
        }

        logger.i(TAG, "logout")

        // Local session data is cleared synchronously so nothing stored for the old user is read
        // after logout returns.
        preferenceManager.clearUserSession()

        applicationScope.launch {
            try {
                // Remote logout runs before module teardown; if it throws, the catch skips the
                // onLogout calls for Monitoring and MotionLab.
                authRepository.logout()
                (_monitoring as? MonitoringImpl)?.onLogout()
                (_motionLab as? MotionLabImpl)?.onLogout()
                logger.i(TAG, "Logout completed successfully")
            } catch (e: Exception) {
                logger.e(TAG, "Error during logout", e)
            }
        }

        // Set immediately, before the background logout finishes, so a new identify can start
        // while teardown is still running.
        _state.value = OSTState.Ready
    }

    /**
     * Works in any state; it only stores the token and does nothing when the value is unchanged.
     */
    override fun updatePushToken(token: String) {
        val previousToken = preferenceManager.firebaseToken
        if (previousToken == token) return

        logger.i(TAG, "Updating push token - will be sync with next heartbeat telemetry")
        preferenceManager.firebaseToken = token
    }

    /**
     * Returns true once the work is queued; the payload is only logged, and the result of the
     * monitoring call is not awaited.
     */
    override fun handleNotification(payload: Map<String, String>): Boolean {
        if (state.value !is OSTState.Identified) {
            logger.w(TAG, "handleNotification called but SDK is not in Identified state — no-op")
            return false
        }

        logger.i(TAG, "Handling OneStep notification: $payload")

        // Errors from the monitoring callback are logged here and never reach the caller.
        applicationScope.launch {
            try {
                (_monitoring as? MonitoringImpl)?.onNotificationReceived()
            } catch (e: Exception) {
                logger.e(TAG, "Failed to handleNotification", e)
            }
        }

        return true
    }

    /**
     * Runs on networkScope in order features, monitoring, motion lab; an exception in an earlier
     * step skips the later ones.
     */
    override fun sync() {
        if (state.value !is OSTState.Identified) {
            logger.w(TAG, "sync called but SDK is not in Identified state — no-op")
            return
        }

        logger.i(TAG, "sync")

        networkScope.launch {
            try {
                featuresRepository.fetch()
                (_monitoring as? MonitoringImpl)?.onForceSync()
                (_motionLab as? MotionLabImpl)?.onForceSync()
            } catch (e: Exception) {
                logger.e(TAG, "Sync failed", e)
            }
        }
    }

    /**
     * Fire-and-forget: the caller gets no result, and failures are only logged.
     */
    override fun updateUserAttributes(userAttributes: OSTUserAttributes) {
        if (state.value !is OSTState.Identified) {
            logger.w(TAG, "updateUserAttributes called but SDK is not in Identified state — no-op")
            return
        }

        logger.i(TAG, "updateUserAttributes")

        networkScope.launch {
            try {
                authRepository.updateUserInfo(userAttributes)
            } catch (e: Exception) {
                logger.e(TAG, "Failed to update user attributes", e)
            }
        }
    }
}
