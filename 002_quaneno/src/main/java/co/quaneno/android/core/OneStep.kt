package co.quaneno.android.core

import android.app.Application
import android.content.Context

import co.quaneno.android.core.common.data.datasources.remote.AuthRemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionStateManager
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.analytics.AnalyticsService
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository
import co.quaneno.kmp.ingest.IngestPipeline

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

import org.koin.core.qualifier.named

/**
 * The single public entry point for the OneStep SDK.
 *
 * **One handle per process.** The first `initialize()` call stores the
 * singleton handle; every later call returns
 * [OSTError.Type.AlreadyInitialized]. `getInstance` returns
 * NotInitialized if `initialize` was never called successfully.
 *
 * Per-patient identification lives on the delegated [OSTPatientScope]
 * surface. Process-wide helpers: `getInstance()`, `withPatient(id) {}`.
 *
 * Deps are sourced from Koin's root scope.
 */
interface OneStep : OSTPatientScope {

    /**
     * Identifies the patient. Returns the resolved [OSTPatientId] on
     * success.
     */
    suspend fun setPatient(
        apiKey: String,
        customerPatientId: String,
        identityVerification: String?,
        userAttributes: OSTUserAttributesScope.() -> Unit = {},
    ): OSTResult<OSTPatientId>

    /**
     * Identification by an already-known patient UUID.
     *
     * Internal API; opt in via `@OptIn(OneStepInternalApi::class)`.
     */
    @OneStepInternalApi
    suspend fun setPatient(
        authPatientUuid: String,
        userAttributes: OSTUserAttributesScope.() -> Unit = {},
    ): OSTResult<Unit>

    /**
     * Observable patient identification state.
     */
    val identificationState: StateFlow<OSTIdentificationState>

    val events: Flow<OSTEvent>

    fun clearPatient(): OSTResult<Unit>

    fun updatePushToken(token: String): OSTResult<Unit>

    fun handleNotification(payload: Map<String, String>): OSTResult<Boolean>

    companion object {
        // Volatile because initialize's fast path, getInstance and getActivePatientId read this
        // without the lock, while the write happens inside it. Without it, those readers might not
        // see a handle published on another thread.
        @Volatile private var instance: OneStep? = null

        // Carries a static message, so it is built once and reused.
        private val alreadyInitializedError: OSTResult.Error =
            OSTError.Type.AlreadyInitialized.asErrorResult(
                message = "OneStep.initialize has already been called. Only one OneStepHandle " +
                    "can exist per process.",
            )

        /**
         * Patient id of the currently-Identified scope, if any. Returns
         * null when there is no SDK instance, or when the instance is not
         * in `Identified`.
         */
        @OptIn(OneStepInternalApi::class)
        internal fun getActivePatientId(): OSTPatientId? {
            // Reads the state once, at call time. The patient may change or be cleared right after
            // this returns.
            val state = instance?.identificationState?.value
            return (state as? OSTIdentificationState.Identified)?.patientId
        }

        /**
         * Initializes the SDK and returns the [OneStep] handle. One
         * handle per process: a second `initialize()` call returns
         * [OSTError.Type.AlreadyInitialized].
         */
        fun initialize(
            application: Application,
            onAuthLost: (OSTError) -> Unit,
            configuration: OSTConfigScope.() -> Unit = {},
        ): OSTResult<OneStep> {
            // Fast path: if any handle exists in this process, the answer
            // is always AlreadyInitialized.
            if (instance != null) return alreadyInitializedError
            // The companion object is the lock, so at most one initialize is past this point at a
            // time.
            return synchronized(this) {
                // Re-check inside the lock to handle a race against another
                // call landing between the two checks.
                if (instance != null) return@synchronized alreadyInitializedError
                try {
                    // Idempotently install Context into the Koin GlobalContext
                    // before any Koin field resolution touches Context.
                    KoinInstance.ensureKoinInitialized(application.applicationContext, "OneStep.initialize")
                    val koin = KoinInstance.koin
                    val cfgScope = OSTConfigScope()
                    // The caller's configuration block runs while the lock is held, so a slow
                    // block delays any concurrent initialize call.
                    cfgScope.configuration()
                    val config = cfgScope.toOSTConfiguration()
                    // Pull every constructor param from Koin's root scope.
                    val built = with(koin.scopeRegistry.rootScope) {
                        OneStepImpl(
                            context = get<Context>(),
                            logger = get<OSTLogHandler>(),
                            preferenceManager = get<PreferenceManager>(),
                            featuresRepository = get<FeaturesRepository>(),
                            authRepository = get<AuthRepository>(),
                            deviceInfoProvider = get<DeviceInfoProvider>(),
                            syncScheduler = get<SyncScheduler>(),
                            appForegroundTracker = get<AppForegroundTracker>(),
                            analyticsService = get<AnalyticsService>(),
                            sdkScope = get<CoroutineScope>(named("appScope")),
                            networkScope = get<CoroutineScope>(named("networkScope")),
                            gyroCheck = get<GyroCheck>(),
                            remoteDataSource = get<AuthRemoteDataSource>(),
                            sessionStateManager = get<SessionStateManager>(),
                            ingestPipeline = get<IngestPipeline>(),
                            onAuthLost = onAuthLost,
                        )
                    }
                    // The configuration is applied before the handle is published, so getInstance
                    // never returns a handle that has not finished initialize.
                    val built2 = built.initialize(config).map(built)
                    if (built2 is OSTResult.Success) {
                        // Only a Success publishes the handle. A failed or throwing initialize
                        // leaves instance null, so a later initialize call can try again instead
                        // of getting AlreadyInitialized.
                        instance = built2.data
                    }
                    built2
                } catch (e: Exception) {
                    // Any Exception from Koin resolution, the configuration block or the handle's
                    // own initialize becomes an Unknown error result instead of escaping to the
                    // caller. Throwables that are not Exceptions still propagate.
                    OSTError.Type.Unknown.asErrorResult(message = "SDK initialization failed: ${e.localizedMessage}")
                }
            }
        }

        // Never blocks and never creates a handle. It only reports what a successful initialize
        // has already published.
        fun getInstance(): OSTResult<OneStep> =
            instance?.asSuccess() ?: OSTError.Type.NotInitialized.asErrorResult(message = "Not initialized")

        /**
         * Scope an action against a specific patient.
         * Returns a short-lived [OSTPatientScope] for events that must be scoped to this patient.
         */
        fun withPatient(patientId: OSTPatientId, patientScope: OSTPatientScope.() -> Unit) = OSTPatientScopeImpl(patientId).patientScope()
    }
}
