package co.quaneno.android.core

import android.content.Context
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.data.datasources.remote.AuthRemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionState
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionStateManager
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.internal.logging.dataDogInstance
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.getMessageOrClassName
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.motionLab.clearMotionLabInstanceCache
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.analytics.AnalyticsService
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository
import co.quaneno.kmp.ingest.IngestPipeline
import com.datadog.android.Datadog
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal class OneStepImpl(
    private val context: Context,
    internal val logger: OSTLogHandler,
    private val preferenceManager: PreferenceManager,
    private val featuresRepository: FeaturesRepository,
    private val authRepository: AuthRepository,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val syncScheduler: SyncScheduler,
    private val appForegroundTracker: AppForegroundTracker,
    private val analyticsService: AnalyticsService,
    private val sdkScope: CoroutineScope,
    private val networkScope: CoroutineScope,
    // Gyroscope availability check — the SDK refuses to initialize without one.
    private val gyroCheck: GyroCheck,
    private val remoteDataSource: AuthRemoteDataSource,
    // Its `SessionState.Expired` transition is surfaced as an `identificationState` change.
    private val sessionStateManager: SessionStateManager,
    private val ingestPipeline: IngestPipeline,
    // Invoked with the cause when the session is lost.
    private val onAuthLost: (OSTError) -> Unit,
) : OneStep {

    private val shared = OneStepShared(
        analyticsService = analyticsService,
        preferenceManager = preferenceManager,
        ingestPipeline = ingestPipeline,
        featuresRepository = featuresRepository,
        authRepository = authRepository,
        sdkScope = sdkScope,
        logger = logger,
    )

    private val _patientContext = MutableStateFlow<PatientContext?>(null)
    val patientContext = _patientContext.asStateFlow()
    /**
     * One error instance is built up front and shared by the Lost state and the auth-lost
     * callback.
     */
    private val sessionExpiredError = OSTError.Type.SessionExpired.toError("Session expired")

    override val identificationState: StateFlow<OSTIdentificationState> =
        combine(
            patientContext,
            // Observing the manager makes the combine emit `Lost` as soon as the session expires.
            sessionStateManager.sessionState,
        ) { ctx, sessionState ->
            logger.d(TAG, "identificationState calculation: $ctx, $sessionState")
            when {
                // Expired is checked before the patient context, so an expired session reports
                // Lost even while a patient is still set; the context itself is kept, and
                // re-identifying clears the expiry.
                sessionState == co.quaneno.android.core.common.data.datasources.remote.ktor.SessionState.Expired ->
                    OSTIdentificationState.Lost(sessionExpiredError)
                ctx != null -> OSTIdentificationState.Identified(patientId = ctx.oneStepPatientId)
                else -> OSTIdentificationState.Unidentified
            }
        }.stateIn(sdkScope, SharingStarted.Eagerly, OSTIdentificationState.Unidentified)

    override val events: Flow<OSTEvent> = shared.events

    /**
     * Keyed by client type, so registering again for the same KClass replaces the earlier
     * subscriber.
     */
    private val logoutSubscribers: MutableMap<KClass<*>, LogoutSubscriber> = ConcurrentHashMap()
    private val notificationsSubscribers: MutableMap<KClass<*>, NotificationsSubscriber> = ConcurrentHashMap()

    fun initialize(config: OSTConfiguration): OSTResult<Unit> {
        // SDK requires a gyroscope for motion analysis. Surface a missing sensor as a
        // typed error and let the consumer decide how to react.
        if (!gyroCheck.hasGyroscope()) {
            // The check comes before any collector, preference write or scheduling, so a device
            // without a gyroscope leaves no side effects from this method.
            logger.w(TAG, "initialize failed: device does not have a gyroscope sensor")
            return OSTResult.Error(
                OSTErrorImpl(
                    type = OSTError.Type.NoGyroscope,
                    message = "Device does not have a gyroscope sensor. " +
                        "The OneStep SDK requires a gyroscope for motion analysis.",
                ),
            )
        }
        // The current session state is delivered at once, so a non-Expired state runs
        // onSessionEstablished straight away. After that, each distinct state change runs one of
        // the two handlers.
        sdkScope.launch {
            sessionStateManager.sessionState.collect { state ->
                if (state == SessionState.Expired) onSessionExpired() else onSessionEstablished()
            }
        }

        doOncePerSdkInstallation()

        // Apply OSTConfiguration consumer options.
        applyConfiguration(config)

        appForegroundTracker.register()
        syncScheduler.scheduleEventsUploadWorker()

        // Restore stored patient identity.
        authRepository.authenticatedPatientId?.let { storedId ->
            logger.i(TAG, "Restoring stored patient context")
            // Restoring here, before the probe starts, means a stored identity makes the probe
            // stop after its first attempt.
            _patientContext.value = PatientContext(
                oneStepPatientId = OSTPatientId.fromString(storedId),
                customerExternalPatientId = authRepository.authenticatedCustomerId,
            )
        }

        // Probe the session with a bounded backoff until a persisted identity can be promoted.
        networkScope.launch {
            probeSessionUntilIdentified()
        }

        logger.i(TAG, "SDK initialized successfully. Patient context = ${_patientContext.value}")
        return asSuccess(Unit)
    }

    /**
     * Runs once per transition into Expired, because the session state only emits distinct values.
     */
    internal fun onSessionExpired() {
        // Single point that reports the lost session to the auth-lost handler.
        onAuthLost(sessionExpiredError)
    }

    /**
     * Register a sync subscriber for the given client type.
     * A later registration for the same type overwrites the previous subscriber.
     *
     * @param kclass - The client type key to register under
     * @param subscriber - The subscriber to register
     */
    fun registerSyncSubscriber(kclass: KClass<*>, subscriber: SyncSubscriber) {
        shared.registerSyncSubscriber(kclass, subscriber)
    }

    fun registerLogoutSubscriber(kclass: KClass<*>, subscriber: LogoutSubscriber) {
        logoutSubscribers[kclass] = subscriber
    }

    fun registerNotificationsSubscriber(
        kclass: KClass<*>,
        subscriber: NotificationsSubscriber
    ) {
        notificationsSubscribers[kclass] = subscriber
    }

    override suspend fun setPatient(
        apiKey: String,
        customerPatientId: String,
        identityVerification: String?,
        userAttributes: OSTUserAttributesScope.() -> Unit,
    ): OSTResult<OSTPatientId> {
        // The caller's builder runs against a fresh scope, so attributes from earlier calls never
        // carry over.
        val scope = OSTUserAttributesScope().apply { userAttributes.invoke(this) }
        val ostUserAttributes = scope.toOSTUserAttributes()

        return setCustomerPatient(
            customerPatientId = customerPatientId,
            identityVerification = identityVerification,
            apiKey = apiKey,
            userAttributes = ostUserAttributes,
        )
    }

    private suspend fun setCustomerPatient(
        customerPatientId: String,
        identityVerification: String?,
        apiKey: String,
        userAttributes: OSTUserAttributes? = null,
    ): OSTResult<OSTPatientId> {
        logger.i(TAG, "identify")

        // Validate inputs
        if (customerPatientId.isBlank()) {
            logger.w(TAG, "identify failed: userId cannot be empty")
            return asErrorResult(OSTError.Type.InvalidArgument, "userId cannot be empty")
        }

        // Check if already identified with same user
        val existingContext = patientContext.value
        // Contexts built by doSetPatient carry no customer id, so the stored authenticated
        // customer id is the fallback for the same-user check.
        val existingCustomerUserId = existingContext?.customerExternalPatientId
            ?: authRepository.authenticatedCustomerId
        val sessionRejected = sessionStateManager.sessionState.value ==
            co.quaneno.android.core.common.data.datasources.remote.ktor.SessionState.Expired
        // The shortcut needs all three conditions. An expired session, no context, or a different
        // customer id always goes through full authentication.
        if (existingContext != null && !sessionRejected && existingCustomerUserId == customerPatientId) {
            logger.i(TAG, "identify - already identified with the same user")

            // If user attributes provided, update user profile
            userAttributes?.let { attrs ->
                logger.d(TAG, "identify - updating user profile for existing session")
                // The profile update runs in the background and is not awaited, so success is
                // returned even if it later fails.
                networkScope.launch {
                    authRepository.updateUserInfo(existingContext.oneStepPatientId, attrs)
                }
            }

            return asSuccess(existingContext.oneStepPatientId)
        }

        logger.d(TAG, "identify - using late-arrived client token")
        // The apiKey is validated only after the same-user shortcut, so a blank key is accepted
        // when that user is already identified.
        if (apiKey.isBlank()) {
            logger.w(TAG, "identify failed: apiKey cannot be empty")
            return asErrorResult(OSTError.Type.InvalidClientToken, "apiKey cannot be empty")
        }
        return try {
            // Another patient is logged out before this one connects: the logout clears the session
            // cookies, so done after the connect it would drop the new patient's session.
            val switching = existingContext != null && existingCustomerUserId != customerPatientId
            if (switching) {
                logOutExistingUser(existingContext, customerPatientId)
                authRepository.clearUserInfo()
                _patientContext.value = null
            }
            // Authenticate to get the patient ID
            authRepository.authenticate(
                distinctId = customerPatientId,
                clientToken = apiKey,
                identityVerification = identityVerification,
            ).flatMap { oneStepPatientId ->
                logger.i(TAG, "Patient identified successfully")
                // A reply to a request sent before that logout can restore the previous patient in the
                // meantime; it is dropped here, not logged out a second time with the new session.
                if (switching) _patientContext.value = null
                // doSetPatient returns Unit. The map swaps it for the authenticated patient id the
                // caller expects.
                doSetPatient(oneStepPatientId, apiKey, userAttributes)
                    .map(oneStepPatientId)
            }.onError { error ->
                logger.w(TAG, "Authentication failed: ${error.cause.message}")
            }
        } catch (e: Exception) {
            logger.e(TAG, "Unexpected error during identify", e)
            asErrorResult(
                type = OSTError.Type.Unknown,
                message = "Unexpected error during identification: ${e.getMessageOrClassName()}",
            )
        }
    }

    private fun doOncePerSdkInstallation() {
        // Zero means never recorded. The first init stores the time, and later inits keep it.
        if (preferenceManager.firstSeen == 0L) {
            preferenceManager.firstSeen = System.currentTimeMillis()
        }
        if (preferenceManager.installationUUID.isBlank()) {
            preferenceManager.installationUUID = UUID.randomUUID().toString()
        }

        // Record the consumer package once; app version is refreshed on every init.
        if (preferenceManager.consumerPackageName.isNullOrBlank()) {
            preferenceManager.consumerPackageName = context.applicationContext.packageName
        }
        preferenceManager.appVersionName = deviceInfoProvider.getConsumerAppVersionName(context)
        val currentVersionCode = deviceInfoProvider.getConsumerAppVersionCode(context)
        // Read the previous code before it is overwritten on the next line, or the change check
        // below could never fire.
        val previousVersionCode = preferenceManager.appVersionCode
        preferenceManager.appVersionCode = currentVersionCode

        // Drop the persisted notification icon id when the app version code changes;
        // nothing to do on first install (previousVersionCode == null).
        if (previousVersionCode != null && previousVersionCode != currentVersionCode) {
            preferenceManager.notificationIcon = null
            logger.d(TAG, "App version changed ($previousVersionCode -> $currentVersionCode) — cleared the persisted notification icon id")
        }
    }

    /**
     * Apply [OSTConfiguration] consumer options from `additionalConfig`:
     *
     * - `"OSTEnv"` — server base-URL override, also stored as the custom end point.
     * - `"Logging"` — enables logcat logs.
     * - `"EnableStsManualReport"` — sets `SdkFlags.stsManualReportEnabled`.
     */
    private fun applyConfiguration(configuration: OSTConfiguration) {
        configuration.additionalConfig["OSTEnv"]?.let { baseUrl ->
            remoteDataSource.overrideBaseUrl(baseUrl as String)
            preferenceManager.customEndPoint = baseUrl
        }
        // A non-Boolean or missing value falls back to false rather than throwing.
        val enableLogging = configuration.additionalConfig["Logging"] as? Boolean ?: false
        preferenceManager.enableLogcatLogs = enableLogging
        val enableStsManualReport = configuration.additionalConfig["EnableStsManualReport"] as? Boolean ?: false
        co.quaneno.android.core.platform.SdkFlags.stsManualReportEnabled = enableStsManualReport
    }

    /**
     * Bounded session probe after initialization. Calls `updateDeviceInfo` after delays of
     * 0/3/7/15 s and stops as soon as a persisted patient identity has been promoted.
     *
     * Telemetry: logs `initial_session_probe_attempt` before the first probe and
     * EITHER emits `initial_session_probe_identified` on recovery OR logs
     * `initial_session_probe_exhausted_no_identified` when all attempts are used up.
     */
    private suspend fun probeSessionUntilIdentified() {
        // These are waits before each attempt, not offsets from start. Attempts therefore begin at
        // about 0, 3, 10 and 25 s, plus the time each call takes.
        val backoffsMs = longArrayOf(0L, 3_000L, 7_000L, 15_000L)
        logger.i(TAG, "initial_session_probe_attempt - Extras: {attempts=${backoffsMs.size}}")
        for ((index, delayMs) in backoffsMs.withIndex()) {
            if (delayMs > 0L) delay(delayMs)
            try {
                // A failed call is only logged. Promotion is still tried, because another path may
                // have persisted an identity in the meantime.
                authRepository.updateDeviceInfo()
            } catch (e: Exception) {
                logger.w(TAG, "initial_session_probe_attempt_failed - Extras: {attempt=${index + 1}, error=${e.message}}")
            }
            promoteToIdentifiedFromPersistedIdentity(false)
            if (_patientContext.value != null) {
                logger.event(
                    event = SdkEvent.INITIAL_SESSION_PROBE_IDENTIFIED,
                    tag = TAG,
                    extras = mapOf("attempt" to (index + 1)),
                )
                return
            }
        }
        logger.w(TAG, "initial_session_probe_exhausted_no_identified - Extras: {attempts=${backoffsMs.size}}")
    }

    /**
     * Runs when the session is established: promotes a persisted identity, updates device
     * info, retries the promotion, hydrates server custom attributes for the identified
     * patient and fetches features.
     */
    internal suspend fun onSessionEstablished() {
        // Promote before the network call, so a persisted identity shows as Identified without
        // waiting on updateDeviceInfo.
        promoteToIdentifiedFromPersistedIdentity(false)
        try {
            authRepository.updateDeviceInfo()
        } catch (e: Exception) {
            logger.w(TAG, "session_established_update_device_info_failed: ${e.message}")
        }
        // Re-attempt after the device-info update; log if still no persisted patientId.
        promoteToIdentifiedFromPersistedIdentity(logWhenMissing = true)
        // Attributes are hydrated only when a patient is set after both promotion attempts.
        _patientContext.value?.let { context ->
            hydrateServerCustomAttributes(context.oneStepPatientId)
        }
        featuresRepository.fetch()
    }

    /**
     * Restores [patientContext] from the persisted patientId if it is not set yet.
     *
     * @param logWhenMissing log a warning when no persisted patientId is available.
     * @return `true` iff `patientContext` is non-null afterwards (including when it was
     *   already set), `false` iff a persisted patientId was unavailable.
     */
    private fun promoteToIdentifiedFromPersistedIdentity(logWhenMissing: Boolean): Boolean {
        // An existing context is never replaced here. Only an unset context is filled from
        // storage.
        if (_patientContext.value != null) return true
        val persistedPatientId = authRepository.authenticatedPatientId
        if (persistedPatientId == null) {
            if (logWhenMissing) {
                logger.w(TAG, "session_established_no_persisted_patientId — cannot promote to Identified (login required)")
            }
            return false
        }
        logger.i(
            TAG,
            "session_established_promote_identified — restoring patientContext from persisted patientId",
        )
        _patientContext.value = PatientContext(
            oneStepPatientId = OSTPatientId.fromString(persistedPatientId),
            customerExternalPatientId = authRepository.authenticatedCustomerId,
        )
        return true
    }

    override suspend fun setPatient(
        authPatientUuid: String,
        userAttributes: OSTUserAttributesScope.() -> Unit,
    ): OSTResult<Unit> {
        val scope = OSTUserAttributesScope().apply { userAttributes.invoke(this) }
        val ostUserAttributes = scope.toOSTUserAttributes()
        return doSetPatient(OSTPatientId.fromString(authPatientUuid), null, ostUserAttributes)
    }

    private suspend fun doSetPatient(
        oneStepPatientId: OSTPatientId,
        apiToken: String?,
        userAttributes: OSTUserAttributes? = null,
    ): OSTResult<Unit> {
        logger.i(TAG, "setExistingAuth")

        // Check if user is already identified with different user
        val existingAuthData = patientContext.value
        // Switching to a different patient logs out the previous one and clears its user info
        // before the new context is published. Re-setting the same id keeps existing data.
        if (existingAuthData != null && existingAuthData.oneStepPatientId != oneStepPatientId) {
            // Clear previous user's data
            logOutExistingUser(existingAuthData, customerPatientId = null)
            authRepository.clearUserInfo()
        }

        // Update user info if provided
        userAttributes?.let { attrs ->
            logger.d(TAG, "updating user profile")
            networkScope.launch {
                authRepository.updateUserInfo(oneStepPatientId, attrs)
            }
        }

        // Update the stored client token
        preferenceManager.clientToken = apiToken

        // Update Datadog user info
        Datadog.setUserInfo(id = oneStepPatientId.value, sdkCore = dataDogInstance(context))

        // Merge the server-side custom attributes into local storage.
        hydrateServerCustomAttributes(oneStepPatientId)
        _patientContext.value = PatientContext(
            oneStepPatientId = oneStepPatientId,
            customerExternalPatientId = null,
        )
        // Re-authenticating heals a prior session expiration.
        if (sessionStateManager.sessionState.value ==
            co.quaneno.android.core.common.data.datasources.remote.ktor.SessionState.Expired
        ) {
            logger.i(TAG, "session re-established by re-authentication — clearing the rejected state")
            // Leaving Expired makes the session collector run onSessionEstablished.
            sessionStateManager.onSuccessfulResponse()
        }
        return asSuccess(Unit)
    }

    override fun clearPatient(): OSTResult<Unit> {
        logger.i(TAG, "clearPatient")

        // Calling this again while unidentified is a no-op that still succeeds.
        if (patientContext.value == null) {
            logger.i(TAG, "Not identified")
            return asSuccess(Unit)
        }

        // Clear local data synchronously; continue on failure
        // so later steps still run.
        try {
            preferenceManager.clearUserSession()
        } catch (e: Throwable) {
            logger.e(TAG, "Failed to clear user session in clearPatient: ${e.getMessageOrClassName()}")
        }

        // The context is cleared synchronously, so identificationState turns Unidentified before
        // the background cleanup below finishes.
        _patientContext.value = null

        // Best-effort: a Datadog failure must not crash the host.
        try {
            Datadog.setUserInfo(id = "", sdkCore = dataDogInstance(context))
        } catch (e: Throwable) {
            logger.e(TAG, "Failed to clear datadog user info in clearPatient: ${e.getMessageOrClassName()}")
        }

        // Async cleanup: every step wrapped in its own try/catch. The outer wrapper
        // catches remaining failures so they don't propagate as uncaught on sdkScope.
        sdkScope.launch {
            try {
                // Order: server logout, then ingest data, then client subscribers. Each step runs
                // even if an earlier one failed.
                try { authRepository.logout() } catch (e: Throwable) { logger.e(TAG, "Failed to logout from auth repository in clearPatient: ${e.getMessageOrClassName()}") }
                try { ingestPipeline.clear() } catch (e: Throwable) { logger.e(TAG, "Failed to logout from events uploader in clearPatient: ${e.getMessageOrClassName()}") }
                try { clearAllClients() } catch (e: Throwable) { logger.e(TAG, "Failed to clear clients in clearPatient: ${e.getMessageOrClassName()}") }
                logger.i(TAG, "clearPatient completed successfully")
            } catch (e: Exception) {
                logger.e(TAG, "Error during logout", e)
            }
        }

        return asSuccess(Unit)
    }

    private suspend fun clearAllClients() {
        // Logout subscribers are notified before notification and sync subscribers are dropped.
        logoutClients()
        notificationsSubscribers.clear()
        shared.clearSyncSubscribers()

        // Clear MotionLab public API engine cache.
        clearMotionLabInstanceCache()
    }

    private suspend fun logoutClients() {
        // All onLogout calls run concurrently on sdkScope. Each one catches its own Exception, so
        // one failing subscriber does not make awaitAll throw.
        val notified = logoutSubscribers.toMap()
        notified.values.map { client ->
            sdkScope.async {
                try {
                    client.logout()
                } catch (e: Exception) {
                    logger.e(TAG, "Error calling onLogout for ${client::class.simpleName}", e)
                }
            }
        }.awaitAll()
        // Notified entries are removed only after every onLogout has finished, so each subscriber is
        // notified once per logout.
        notified.forEach { (key, client) -> logoutSubscribers.remove(key, client) }
    }

    private suspend fun logOutExistingUser(
        existingAuthData: PatientContext,
        customerPatientId: String?
    ) {
        logger.i(TAG, "identify - auto-switching user ${existingAuthData.customerExternalPatientId} → $customerPatientId")
        // Unlike clearPatient, this call is not wrapped, so a failure here propagates to the
        // caller.
        preferenceManager.clearUserSession()
        try {
            authRepository.logout()
        } catch (e: Exception) {
            logger.e(TAG, "Logout during user-switch failed — proceeding with new auth", e)
        }
        clearAllClients()
    }

    override fun updatePushToken(token: String): OSTResult<Unit> {
        // An unchanged token returns early without a device-info update.
        if (preferenceManager.firebaseToken == token) {
            logger.d(TAG, "token unchanged")
            return asSuccess(Unit)
        }

        logger.i(TAG, "Updating push token - will be sync with next heartbeat telemetry")
        preferenceManager.firebaseToken = token

        // Update device info in the background so the backend receives the new token.
        sdkScope.launch {
            authRepository.updateDeviceInfo()
        }
        return asSuccess(Unit)
    }

    override fun handleNotification(payload: Map<String, String>): OSTResult<Boolean> {
        logger.i(TAG, "Handling OneStep notification: ${payload.redactedForLog()}")

        // Notify all registered notification subscribers.
        notificationsSubscribers.values.forEach { subscriber ->
            sdkScope.launch {
                subscriber.onNotificationReceived()
            }
        }

        return asSuccess(true)
    }

    override suspend fun sync(): OSTResult<Unit> {
        logger.i(TAG, "sync")
        return shared.sync()
    }

    /**
     * Flush pending events to the remote backend via [shared].
     *
     * @param remoteTroubleshooting If true, enables remote troubleshooting mode.
     *   If false, disables it. If null, the default behaviour applies.
     */
    override suspend fun flush(
        remoteTroubleshooting: Boolean?,
    ): OSTResult<Unit> {
        // Reject flush when SDK is not authenticated (patientContext is null).
        if (patientContext.value == null) {
            // Flush needs an identified patient. Nothing is sent while patientContext is null.
            logger.w(TAG, "flush() ignored — sdk is not authenticated")
            return asErrorResult(OSTError.Type.NotIdentified, "Not authenticated")
        }
        return shared.flush(remoteTroubleshooting = remoteTroubleshooting)
    }

    override suspend fun getUserAttributes(): OSTResult<OSTUserAttributes> {
        val oneStepPatientId = patientContext.value?.oneStepPatientId
        val result = if (oneStepPatientId != null) shared.getUserAttributes(oneStepPatientId) else null
        // With no identified patient, no request is made and NotIdentified is returned.
        return result ?: asErrorResult(OSTError.Type.NotIdentified, "Not identified")
    }

    override suspend fun updateCustomMetadata(
        metadata: Map<String, Any>,
    ): OSTResult<Map<String, Any?>> {
        val oneStepPatientId = patientContext.value?.oneStepPatientId
        val result = if (oneStepPatientId != null) {
            shared.updateCustomMetadata(oneStepPatientId, metadata)
        } else null
        // As with getUserAttributes, metadata is sent only while a patient is identified.
        return result ?: asErrorResult(OSTError.Type.NotIdentified, "Not identified")
    }

    /**
     * Pull the patient's custom attributes from the server and merge them into the local
     * custom attributes.
     *
     * Best-effort: any error fetching the patient info logs a warning and returns without
     * mutating local state. Server-wins-on-key merge — for any key present on both sides,
     * server's value replaces local. Keys present only on the local side are preserved.
     */
    private suspend fun hydrateServerCustomAttributes(oneStepPatientId: OSTPatientId) {
        try {
            val userAttrsResult = authRepository.getUserInfo(oneStepPatientId).toOstResult()
            when (userAttrsResult) {
                is OSTResult.Success -> {
                    val serverAttrs = userAttrsResult.data.customAttributes
                    // An empty server map leaves local attributes untouched, so the server cannot
                    // clear keys this way.
                    if (serverAttrs.isNotEmpty()) {
                        // The right-hand map wins on shared keys. For example, local {a=1, b=2}
                        // plus server {b=3, c=4} gives {a=1, b=3, c=4}.
                        val merged = preferenceManager.customAttributes + serverAttrs
                        preferenceManager.customAttributes = merged
                    }
                }
                is OSTResult.Error -> logger.w(TAG, "hydrate customAttributes failed: ${userAttrsResult.cause.message}")
            }
        } catch (e: Exception) {
            logger.w(TAG, "hydrate customAttributes threw: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "OneStepHandleImpl"
    }
}
