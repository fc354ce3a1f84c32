/*
 * Serves as the SDK's entry point. initialize starts the Koin container, so every `by inject()`
 * property below resolves lazily from it and must not be read before that call. Initialization
 * then seeds stored preferences, applies notification settings, identifies analytics, registers
 * the device on the network scope, configures or cancels background triggers, registers the
 * pedometer and schedules sync work. The read methods mostly return repository flows, while
 * collectionDataFlow merges four sources into deduplicated snapshots. Network work runs on
 * networkScope and logging or lifecycle work on defaultScope, both fire-and-forget, so callers get
 * no completion signal. disconnect cancels triggers and sync, clears the initialized flag and
 * stops Koin.
 */
package co.quaneno.android.core.internal

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.CollectionData
import co.quaneno.android.core.external.models.SdkConfiguration
import co.quaneno.android.core.external.models.UserAttributes
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.external.services.SimpleRecorder
import co.quaneno.android.core.internal.analytics.LogHandler
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.data.repository.PedometerRepository
import co.quaneno.android.core.internal.data.repository.WalkRepository
import co.quaneno.android.core.internal.data.syncer.WalksSyncScheduler
import co.quaneno.android.core.internal.di.appModule
import co.quaneno.android.core.internal.di.coroutineModule
import co.quaneno.android.core.internal.di.databaseModule
import co.quaneno.android.core.internal.di.networkModule
import co.quaneno.android.core.internal.di.repositoryModule
import co.quaneno.android.core.internal.di.syncModule
import co.quaneno.android.core.internal.logging.initDataDog
import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager
import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager.Companion.Trigger
import co.quaneno.android.core.internal.recorder.Recorder
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.recorder.SimpleRecorderImpl
import co.quaneno.android.core.internal.utils.NotificationSettings
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.WorkManagerHelper
import com.datadog.android.Datadog
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named

/**
 * The [OneStepSdk] class implements the [SdkCore] interface to provide core functionality
 * for interacting with the OneStep SDK. It serves as the main entry point for SDK initialization,
 * configuration management, and data handling.
 *
 * This class manages the lifecycle of the SDK, including initialization, disconnection,
 * and re-initialization. It coordinates between various components such as authentication,
 * recording services, notification management, and data collection.
 *
 * @param context The Android application context
 *
 */
class OneStepSdk(context: Context) : SdkCore, KoinComponent {

    /** The application context used throughout the SDK */
    internal val context = context.applicationContext

    /** Application identifier and API key for authentication with OneStep services */
    private lateinit var appId: String
    private lateinit var apiKey: String

    /**
     * Assigned only in initialize; activateBackgroundMonitoring reads it, so calling that first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var configuration: SdkConfiguration

    /**
     * Each injected delegate resolves on first access from the global Koin context, which
     * initialize starts, so touching one earlier fails because no Koin application is running.
     */
    private val authRepo: AuthRepository by inject()

    private val configRepo: ConfigRepository by inject()

    private val recorder: Recorder by inject()

    internal val preferenceManager: PreferenceManager by inject()

    private val walkRepo: WalkRepository by inject()

    internal val logger: LogHandler by inject()

    private val analytics: AnalyticsHandler by inject()

    private val bgRepo: BgRepository by inject()

    private val bgManager: OneStepBackgroundManager by inject()

    private val walksSyncScheduler: WalksSyncScheduler by inject()

    private val pedometerRepository: PedometerRepository by inject()

    /**
     * Network calls (registration, profile updates, sync) launch on the "networkScope" scope,
     * while flow logging, disconnect and test runs use "appScope".
     */
    private val networkScope: CoroutineScope by inject(qualifier = named("networkScope"))
    private val defaultScope: CoroutineScope by inject(qualifier = named("appScope"))

    /** The most recent registration coroutine launched by register, if any. */
    private var registrationJob: Job? = null

    /**
     * Becomes true only at the end of initialize and false again inside disconnect's coroutine;
     * callers see it only through the read-only isInitialized view.
     */
    private val _isInitialized = MutableStateFlow(false)
    override val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()


    /**
     * Initializes the OneStep SDK with the provided configuration.
     *
     * This method performs the following initialization tasks:
     * - Sets up dependency injection
     * - Configures SDK settings
     * - Sets up background monitoring if enabled
     * - Schedules background tasks and keep-alive signals
     *
     * @param apiKey The API key used for authentication with OneStep services
     * @param appId The application identifier for the user's app
     * @param distinctId A unique identifier for the user
     * @param identityVerification Optional identity verification data
     * @param configuration SDK configuration settings
     *
     */
    override fun initialize(
        apiKey: String,
        appId: String,
        distinctId: String,
        identityVerification: String?,
        configuration: SdkConfiguration,
    ) {
        // Stored before Koin starts because register later reads appId from inside a launched
        // coroutine.
        this.apiKey = apiKey
        this.appId = appId
        this.configuration = configuration

        // startKoin throws if a Koin application is already running, so a second initialize must
        // wait until disconnect's stopKoin has run.
        startKoin {
            androidContext(this@OneStepSdk.context.applicationContext)
            modules(
                appModule,
                databaseModule,
                networkModule,
                repositoryModule,
                coroutineModule,
                syncModule,
            )
        }

        // start logging DataFlows
        logDataFlows()

        // First access to logger, which resolves it from the container started just above.
        logger.i(
            TAG,
            "SDK initialized with appId: $appId, configuration: $configuration"
        )

        // Later calls to setMockIMU overwrite this same preference.
        preferenceManager.mockIMU = configuration.mockIMU

        // Passes 0 days when the configuration leaves retentionDays null.
        preferenceManager.setRetentionExpirationByDays(configuration.retentionDays ?: 0)

        // Stored in a global settings object before any recording or trigger can start and need
        // them.
        NotificationSettings.setBackgroundRecordingNotificationConfig(configuration.backgroundNotificationConfig)
        NotificationSettings.setInAppRecordingNotificationConfig(configuration.inAppNotificationConfig)

        // A firstSeen of 0 means it was never set; it is written once and kept, and
        // hours_since_installation is measured from it.
        if (preferenceManager.firstSeen == 0L) {
            preferenceManager.firstSeen = System.currentTimeMillis()
        }

        // Generated only when missing or blank and then kept, so analytics from one installation
        // always carry the same installation_uuid.
        val installationUUID = preferenceManager.installationUUID
        if (installationUUID.isNullOrBlank()) {
            preferenceManager.installationUUID = UUID.randomUUID().toString()
        }

        // Datadog starts with the stored userUuid, or "unknown" when none is stored; register
        // replaces the user info with the distinct id shortly after.
        logger.setDebugLog(configuration.debugLog)
        initDataDog(this.context, preferenceManager.userUuid ?: "unknown")

        // set super properties if already authenticated
        authRepo.authenticatedUserUUID.let { userUUID ->
            analytics.identifyUser(userUUID ?: return@let)
            // Runs only when a user UUID is already stored, because `?: return@let` leaves the
            // block on null; on a first launch register sets these after authentication.
            // hours_since_installation uses integer division: firstSeen 36,000,000 ms ago gives
            // 10, and 9.9 hours gives 9.
            val superProps: MutableMap<String, Any?> = mutableMapOf(
                "onestep_sdk_version_name" to "0.4.8-core",
                "onestep_sdk_version_code" to 408,
                "installation_uuid" to preferenceManager.installationUUID,
                "agent_uuid" to (authRepo.authenticatedDeviceUUID ?: ""),
                "hours_since_installation" to ((System.currentTimeMillis() - preferenceManager.firstSeen) / 1000 / 60 / 60),
            )
            analytics.setSuperProperties(superProps)
        }

        // authenticate only launches coroutines and returns at once, so the background setup below
        // can read configRepo.config() before a refresh from a new registration has finished.
        authenticate(distinctId, apiKey, identityVerification, configuration.userAttributes)

        // background monitoring
        if (configuration.backgroundMonitoring) {
            // The two feature flags come from whatever config configRepo currently holds, read
            // once for each flag.
            bgManager.configure(
                enhancedMode = configRepo.config().featureMap.bgEnhancedMode,
                dataSaverEnabled = configRepo.config().featureMap.bgDataSaver,
                debugLog = configuration.debugLog,
            )

            bgManager.initTriggers()
        } else {
            // Disabling monitoring in the configuration also cancels triggers that an earlier
            // initialization installed.
            bgManager.cancelTriggers()
            logger.i(TAG, "Background monitoring disabled")
        }

        // Pedometer registration depends only on collectPedometer, not on backgroundMonitoring.
        registerPedometer(configuration)

        // WorkManagerHelper is set up before the sync scheduler enqueues its work.
        WorkManagerHelper.initialize(context.applicationContext, logger = logger)

        logger.i(TAG, "Initialize sync scheduler")
        walksSyncScheduler.scheduleSync(configuration.syncConfigurations)
        walksSyncScheduler.schedulePeriodicPull()

        // 4 * 60 * 60 * 1000 = 14,400,000 ms. The timestamp is refreshed right after the event is
        // queued, so at most one signal goes out per four hours of initializations; a
        // lastKeepAlive of 0 always passes.
        if (System.currentTimeMillis() - preferenceManager.lastKeepAlive >= 4 * 60 * 60 * 1000) { // Send signal every 4 hours
            sendKeepAliveSignal()
            preferenceManager.lastKeepAlive = System.currentTimeMillis()
        }

        // Set once the synchronous setup is done; the registration coroutine may still be running.
        _isInitialized.value = true
        logger.d(TAG, "initialized: $appId, $configuration")
    }


    private fun registerPedometer(configuration: SdkConfiguration) {
        if (configuration.collectPedometer) {
            pedometerRepository.register()
        } else {
            logger.d(TAG, "Pedometer collection disabled")
        }
    }

    // Logs every value emitted by the SDK's data flows
    private fun logDataFlows() {
        // Four separate coroutines collect for the lifetime of defaultScope; collectionDataFlow is
        // suspend, so it is obtained inside the coroutine.
        defaultScope.launch {
            val dataFlow = collectionDataFlow()
            dataFlow.collect { logger.d(TAG, "collectionData: $it") }
        }

        defaultScope.launch {
            bgManager.activated.collect { logger.d(TAG, "bg activated: $it") }
        }

        defaultScope.launch {
            bgRepo.getSamplesFlow().collect { logger.d(TAG, "bg samples: ${it.size}") }
        }

        defaultScope.launch {
            bgRepo.backgroundIntervalsFlow().collect { logger.d(TAG, "bg intervals: ${it.size}") }
        }
    }


    /**
     * Disconnects the SDK and cleans up resources.
     *
     * This method:
     * - Stops background recording
     * - Cancels scheduled sync tasks
     * - Resets the initialization state
     * - Stops dependency injection
     *
     */
    override fun disconnect() {
        // Returns immediately. Triggers and sync work are cancelled while Koin is still running,
        // and stopKoin comes last because the earlier calls use injected objects; delegates this
        // instance already resolved keep their cached instances.
        logger.i(TAG, "disconnecting SDK")
        defaultScope.launch {
            stopBackgroundRecording()
            walksSyncScheduler.cancelAll()
            _isInitialized.value = false
            stopKoin()
        }
    }

    /**
     * Stops ongoing background recording activities.
     *
     * This includes:
     * - Cancelling background triggers
     * - Unregistering the pedometer
     *
     */
    private fun stopBackgroundRecording() {
        // Touches neither sync scheduling nor isInitialized, so unregisterBackgroundRecording
        // leaves the SDK initialized with sync still scheduled.
        bgManager.cancelTriggers()
        pedometerRepository.unregister()
    }

    /**
     * Clears locally stored SDK data.
     *
     * This removes:
     * - Walk data
     * - Background data
     * - User preferences and settings
     *
     */
    suspend fun clearLocalData() {
        // Runs in sequence in the caller's coroutine; nothing here cancels triggers or scheduled
        // sync, which can keep writing new data afterwards.
        walkRepo.clear()
        bgRepo.clear()
        preferenceManager.clearAll()
    }

    /**
     * Registers the device with the OneStep API and updates user attributes when given.
     *
     * @param distinctId A unique identifier for the user
     * @param apiKey API key for authentication
     * @param identityVerification Optional identity verification data
     * @param userAttributes Optional demographic and health-related user attributes
     *
     */
    private fun authenticate(
        distinctId: String,
        apiKey: String,
        identityVerification: String?,
        userAttributes: UserAttributes?,
    ) {
        // register only launches its network work, so the attribute update is queued right behind
        // it; updateUserAttributes waits for that registration before sending the profile.
        register(distinctId, apiKey, identityVerification)
        userAttributes?.let(::updateUserAttributes)

    }

    private fun sendKeepAliveSignal() {
        // Sent with no event properties, so it carries only the super properties set earlier.
        analytics.trackEvent("sdk_keep_alive", emptyMap())
    }

    /**
     * Registers the device by distinctId, apiKey and identityVerification, unless it is
     * already registered for the same user.
     *
     * @param userId A unique identifier for the user
     *
     */
    private fun register(
        userId: String,
        apiKey: String,
        identityVerification: String?,
    ) {

        // Runs on every call, before any registration check.
        Datadog.setUserInfo(userId)

        // Three cases: not registered leads to auth, a config refresh and setting the analytics
        // identity and properties; registered to another customer id (stored "a", call with "b")
        // leads to re-auth and a refresh only, leaving the analytics identity unchanged; the same
        // id does nothing.
        if (!authRepo.isRegistered()) {
            logger.i(TAG, "Device not registered")
            registrationJob = networkScope.launch {
                // auth runs before refresh so the config is fetched with the new credentials; an
                // exception from auth ends the coroutine and skips everything after it.
                authRepo.auth(appId, userId, apiKey, identityVerification)
                configRepo.refresh()

                // Analytics are updated only when auth left a user UUID stored.
                authRepo.authenticatedUserUUID?.let { userUUID ->
                    analytics.identifyUser(userUUID)

                    val superProps: MutableMap<String, Any?> = mutableMapOf(
                        "onestep_sdk_version_name" to "0.4.8-core",
                        "onestep_sdk_version_code" to 408,
                        "installation_uuid" to preferenceManager.installationUUID,
                        "agent_uuid" to (authRepo.authenticatedDeviceUUID ?: ""),
                        "hours_since_installation" to ((System.currentTimeMillis() - preferenceManager.firstSeen) / 1000 / 60 / 60),
                    )
                    analytics.setSuperProperties(superProps)

                    // Missing ids are sent as "N/A" so the map holds no nulls, matching its
                    // non-null value type.
                    val userProps: MutableMap<String, Any> = mutableMapOf(
                        "SDK Version Code" to 408,
                        "SDK App ID" to appId,
                        "Customer Distinct ID" to (authRepo.authenticatedCustomerUserId ?: "N/A"),
                        "OneStep Patient UUID" to (authRepo.authenticatedUserUUID ?: "N/A"),
                    )
                    analytics.setUserProperties(userProps)
                }
            }
        } else if (authRepo.authenticatedCustomerUserId != userId) {
            logger.i(TAG, "Device registered with different user")
            registrationJob = networkScope.launch {
                authRepo.auth(appId, userId, apiKey, identityVerification)
                configRepo.refresh()
            }
        } else {
            logger.d(TAG, "Device already registered")
        }
    }

    /**
     * Updates user attributes in the OneStep API.
     *
     * @param userAttributes Demographic and health-related user attributes
     *
     */
    override fun updateUserAttributes(userAttributes: UserAttributes) {
        logger.d(TAG, "updateUser: ${userAttributes.attributes}")
        networkScope.launch {
            // Any pending registration coroutine is awaited first.
            registrationJob?.join()
            // Registration is checked once. When missing, the coroutine waits 2000 ms a single
            // time and then calls updateProfile without checking again.
            if (!authRepo.isRegistered()) {
                logger.d(TAG, "Device not registered, wait few seconds")
                // delay 2 seconds for register call to finish
                delay(2000)
            }

            authRepo.updateProfile(userAttributes)
        }
    }

    override fun isBackgroundMonitoringActive(): Boolean {
        // Delegates to the background manager's own activation state.
        return bgManager.isActivated()
    }

    override fun testBackgroundRecording(trigger: Trigger) {
        logger.i(TAG, "testBackgroundRecording: $trigger")
        // bgManager's blocking handling runs on defaultScope, so the caller returns at once.
        defaultScope.launch {
            bgManager.blockingHandleTrigger(trigger)
        }
    }

    override fun testInAppWalk(timeoutSeconds: Int) {
        logger.i(TAG, "testInAppWalk")
        defaultScope.launch {
            // A test session: the recorder runs for timeoutSeconds converted to milliseconds (30
            // gives 30,000 ms), then the sample saved under rc.uuid is uploaded, and it is
            // analysed only when the upload returns Success.
            val rc = RecordingSession(isTest = true)
            recorder.initialize()
            recorder.blockingRun(rc, 1000L * timeoutSeconds)

            // upload sample and analyse it
            when (val uploadResult = walkRepo.uploadSample(rc.uuid)) {
                is UploadResult.Success -> {
                    logger.i(TAG, "Sample uploaded")
                    walkRepo.analyzeSample(rc.uuid)
                }

                is UploadResult.Aws400, is UploadResult.Aws503, is UploadResult.AwsNetworkError, is UploadResult.ClientNetworkUnavailable, is UploadResult.CorruptedPerception, is UploadResult.FileNotFound, is UploadResult.FileTooBig, is UploadResult.OneStepApi409, is UploadResult.OneStepApiError, is UploadResult.RateLimit, is UploadResult.ServerNetworkUnavailable -> {
                    // These variants carry only an error value, so an Exception is built around
                    // the message to give the logger a throwable; Failure already carries one.
                    val message = "Error uploading sample ${uploadResult.error}"
                    logger.e(TAG, message, Exception(message))
                }

                is UploadResult.Failure -> {
                    logger.e(TAG, "Error uploading sample", uploadResult.throwable)
                }
            }

        }
    }


    /**
     * Returns a flow of in-app walks.
     *
     */
    override suspend fun inAppWalkFlow(): Flow<List<Walk>> {
        // Returns the repository flow unchanged, so emissions and threading follow WalkRepository.
        return walkRepo.getWalks()
    }

    /**
     * Returns a flow of aggregated background activity for the given query.
     *
     */
    override suspend fun aggregatedBackgroundIntervalsFlow(queryParams: BgDataQueryParams): Flow<List<AggregatedBackgroundActivity?>?> {
        // Passes the repository flow through unchanged, including its nullable list and nullable
        // elements.
        return bgRepo.aggregatedBackgroundIntervalsFlow(queryParams)
    }

    /**
     * Same flow that logDataFlows collects for its sample counts.
     */
    override suspend fun rawBgSamples(): Flow<List<BgSample>> {
        return bgRepo.getSamplesFlow()
    }

    /**
     * Same flow that logDataFlows collects for its interval counts.
     */
    override suspend fun rawBackgroundIntervalsFlow(): Flow<List<BackgroundInterval>> {
        return bgRepo.backgroundIntervalsFlow()
    }

    /**
     * Returns a simple recorder that can be used to record data when the viewModel is not
     * available.
     *
     */
    override val recordingService: SimpleRecorder
        get() = SimpleRecorderImpl(
            recorder = recorder,
            walkRepo = walkRepo,
            logger = logger,
        )

    /**
     * Creates a flow of collection data that combines multiple data sources.
     *
     * It first emits a snapshot built from the stored preferences and the background
     * manager state, then reacts to:
     * - Background monitoring activation state
     * - Preference updates
     * - Background samples
     * - Background intervals
     *
     * @return A flow of [CollectionData] objects containing the latest collection metrics
     *
     */
    override suspend fun collectionDataFlow(): Flow<CollectionData> = flow {
        // Emitted at once, before any source changes, so collectors get a value immediately. The
        // second and sixth fields are fixed to 0L and false here and in every rebuild, and the
        // whole builder runs on Dispatchers.IO through flowOn.
        var currentCollectionData = CollectionData(
            preferenceManager.lastInAppWalk,
            0L,
            bgManager.isActivated(),
            bgManager.enoughPermissions(),
            preferenceManager.lastBgSampleCollected,
            false,
            preferenceManager.lastBgUploadSync,
            preferenceManager.lastBgResultSync,
        )

        emit(currentCollectionData)

        // Each source's value is paired with a tag so the collector can tell which flow emitted.
        val activatedKey = "activated"
        val updatedKey = "updates"
        val samplesKey = "samples"
        val intervalsKey = "intervals"

        // merge collects all four sources concurrently. Only the activation value is used
        // directly; the other payloads just prompt a fresh read of preferences and permissions. If
        // a new sample arrives but no stored field changed, the rebuilt snapshot equals the
        // current one and nothing is emitted.
        merge(
            bgManager.activated.map { activatedKey to it },
            preferenceManager.updates.map { updatedKey to it },
            bgRepo.getSamplesFlow().map { samplesKey to it },
            bgRepo.backgroundIntervalsFlow().map { intervalsKey to it },
        ).collect { (key, value) ->
            // Rebuild the snapshot whenever one of the sources changes
            val updatedCollectionData = CollectionData(
                preferenceManager.lastInAppWalk,
                0L,
                if (key == activatedKey) value as Boolean else bgManager.isActivated(),
                bgManager.enoughPermissions(),
                preferenceManager.lastBgSampleCollected,
                false,
                preferenceManager.lastBgUploadSync,
                preferenceManager.lastBgResultSync,
            )
            // Compares with CollectionData's equals, so repeated identical snapshots are dropped.
            if (updatedCollectionData != currentCollectionData) {
                currentCollectionData = updatedCollectionData
                emit(currentCollectionData)
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Synchronizes data with the OneStep backend.
     *
     * This method initiates asynchronous sync operations for:
     * - Walk data
     * - Collected background data
     * - Analyzed background results
     *
     */
    override fun sync() {
        logger.i(TAG, "Sync started")

        // Steps run one after another, and the first exception skips the rest: if walkRepo.sync
        // throws, neither background step runs and only the error is logged.
        networkScope.launch {
            try {
                // sync in-app walk recordings
                walkRepo.sync()
                logger.i(TAG, "Walk sync completed")

                // sync collected background data
                bgRepo.syncCollectedData()
                logger.i(TAG, "BG data sync completed")

                // sync analyzed background results
                bgRepo.syncAnalyzedResults()
                logger.i(TAG, "BG results sync completed")

                logger.i(TAG, "All sync operations completed successfully")
            } catch (e: Exception) {
                logger.e(TAG, "Error during sync operations", e)
            }
        }
    }

    override fun getManifestPermissionsWithStatus(context: Context): Map<String, Boolean> {
        // Reads the app's declared permissions from the passed context, not the SDK's stored one.
        val packageInfo = context.packageManager.getPackageInfo(
            context.packageName, PackageManager.GET_PERMISSIONS
        )

        // requestedPermissions is null when the manifest declares none, giving an empty map.
        val requestedPermissions = packageInfo.requestedPermissions ?: return emptyMap()

        // Each declared permission maps to whether it is granted right now, so a permission that
        // is declared but denied maps to false.
        return requestedPermissions.associateWith { permission ->
            ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    override suspend fun diagnostic(): Map<String, Any> {
        val diagnosticsData = mutableMapOf<String, Any>()

        diagnosticsData["SDK Version"] = "0.4.8-core"
        diagnosticsData["SDK Version Code"] = 408

        // Stores "N/A" when no customer user id is stored, so the map never holds null.
        authRepo.authenticatedCustomerUserId.let {
            diagnosticsData["User ID"] = it ?: "N/A"
        }

        // Reports the config currently held by configRepo, which may predate a pending refresh.
        diagnosticsData["Config"] = configRepo.config().toString()

        return diagnosticsData
    }

    override fun setMockIMU(mockIMU: Boolean) {
        logger.d(TAG, "setMockIMU: $mockIMU")
        // Only the preference changes; whatever reads mockIMU later picks up the new value.
        preferenceManager.mockIMU = mockIMU
    }

    override fun activateBackgroundMonitoring() {
        logger.i(TAG, "activateBackgroundMonitoring")
        // Installs triggers without calling configure, so it relies on settings from initialize,
        // and the pedometer is registered only when configuration.collectPedometer is set.
        bgManager.initTriggers()
        registerPedometer(configuration)
    }

    override fun unregisterBackgroundRecording() {
        logger.i(TAG, "unregisterBackgroundRecording")
        // Same teardown disconnect performs, without cancelling sync or stopping Koin.
        stopBackgroundRecording()
    }

    /**
     * Companion object containing constants used by the [OneStepSdk] class.
     */
    companion object {
        /** Tag used for logging throughout the SDK */
        private const val TAG = "OnestepSdk"
    }
}
