/*
 * Implements the SDK core that the public SDK delegates to. Either initialize (API key) or
 * initializeAsUser (token) first writes the configuration into preferences, then authenticates on
 * the network scope. Only on success does it set up analytics context, background monitoring and
 * sync scheduling, in that order, and mark the SDK initialized. The result is then published on
 * the main thread. The lateinit configuration, sdkInitialized and connectionResult are shared
 * state that most later calls read, so one of the two initializers must run first. Dependencies
 * come lazily from Koin through OSTCoreKoinComponent, and disconnect wipes local state and stops
 * Koin.
 */
package co.quaneno.android.core.internal

import android.content.Context

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTBackgroundRegistrationResult
import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.external.models.OSTMonitoringIntensity
import co.quaneno.android.core.external.models.OSTNotificationSettings
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.core.external.models.sdkOut.OSTBackgroundMonitoringStats
import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.external.models.sdkOut.OSTMeasurementSystem
import co.quaneno.android.core.external.models.sdkOut.OSTSdkConfiguration
import co.quaneno.android.core.external.models.sdkOut.OSTUserAttributes
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.external.services.OSTMotionDataService
import co.quaneno.android.core.internal.authentication.Authentication
import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import co.quaneno.android.core.internal.background.BackgroundOrchestratorConfig
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.internal.data.repository.MotionRepository
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations
import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.logging.dataDogInstance
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.monitoring.steps.StepsManager
import co.quaneno.android.core.internal.motion.StatefulMotionDataService
import co.quaneno.android.core.internal.motion.StatelessMotionDataService
import co.quaneno.android.core.internal.recorder.Recorder
import co.quaneno.android.core.internal.recorder.SimpleRecorderImpl
import co.quaneno.android.core.internal.utils.AppForegroundTracker
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.WorkManagerHelper
import co.quaneno.android.core.internal.utils.permissions.PermissionsManager

import com.datadog.android.Datadog

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.koin.core.Koin
import org.koin.core.component.inject
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named

internal class OneStepCoreSdk(context: Context) : SdkCore, OSTCoreKoinComponent {
    /**
     * Keeps the application context rather than the passed one, so this long-lived instance holds
     * no reference to a shorter-lived context such as an Activity.
     */
    internal val context = context.applicationContext
    /**
     * Set only by initialize, not by initializeAsUser.
     */
    private lateinit var apiKey: String
    private lateinit var appId: String
    /**
     * Assigned in configureSDK, which both initializers call before anything else reads it.
     * Calling a method that reads it before either initializer throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var configuration: OSTSdkConfiguration
    private val logger: OSTLogHandler by inject()
    private val authRepo: AuthRepository by inject()
    private val configRepo: ConfigRepository by inject()
    private val recorder: Recorder by inject()
    private val preferenceManager: PreferenceManager by inject()
    private val motionMeasurementRepo: MotionMeasurementRepository by inject()
    private val analytics: OSTAnalyticsHandler by inject()
    private val bgRepo: BgRepository by inject()
    private val bgOrchestrator: BackgroundOrchestrator by inject()
    private val syncScheduler: SyncScheduler by inject()
    private val authenticator: Authentication by inject()
    private val normsRepo: MotionRepository by inject()
    /**
     * Two distinct scopes resolved by qualifier. Network calls run on networkScope and
     * long-running monitors on defaultScope, and disconnect's cleanup also runs on defaultScope.
     */
    private val networkScope: CoroutineScope by inject(qualifier = named("networkScope"))
    private val defaultScope: CoroutineScope by inject(qualifier = named("appScope"))
    private val walkingBoutsRepository: WalkingBoutsRepository by inject()
    private val localDataSource: LocalDataSource by inject()
    private val remoteDataSource: RemoteDataSource by inject()
    private val permissionManager: PermissionsManager by inject()
    private val healthCheckScheduler: HealthCheckScheduler by inject()
    private val appForegroundTracker: AppForegroundTracker by inject()

    /**
     * Becomes true only after a successful authentication and the background and sync setup that
     * follows it. registerBackgroundMonitoring and onPermissionGranted gate on it, and disconnect
     * resets it.
     */
    private var sdkInitialized = false
    /**
     * Written on the main thread after the network coroutine finishes, cleared by disconnect, and
     * read by isConnected() from any thread.
     */
    @Volatile
    private var connectionResult: OSTInitResult? = null
    /**
     * Created lazily by createOrReturnMotionDataService and then reused for the life of this
     * instance.
     */
    private var motionDataService: OSTMotionDataService? = null
    /**
     * Serializes first-time creation so concurrent callers of getMotionDataService get one shared
     * service.
     */
    private val motionServiceMutex = Mutex()

    fun initialize(
        apiKey: String,
        appId: String,
        distinctId: String,
        identityVerification: String?,
        configuration: OSTSdkConfiguration,
        initializationCallback: ((OSTInitResult) -> Unit)? = null,
    ) {
        // apiKey and appId are also persisted to preferences so components that only read
        // preferences can use them.
        this.apiKey = apiKey
        this.appId = appId

        preferenceManager.appId = appId
        preferenceManager.apiKey = apiKey

        // Runs synchronously before the network coroutine, so preferences, endpoint override and
        // mock IMU are already in place when authentication starts.
        configureSDK(configuration)

        logger.i(TAG, "initialize")

        appForegroundTracker.register()

        logger.i(TAG, "initialize", mapOf("appId" to appId, "distinctId" to distinctId, "hosting app" to context.applicationContext.packageName))
        // Returns immediately. The outcome reaches the caller only through initializationCallback
        // and isConnected.
        networkScope.launch {
            // With an incognito profile no user attributes are sent during authentication, though
            // configureSDK still caches them locally.
            val attribute = if (configuration.incognitoUserProfile) {
                null
            } else {
                configuration.userAttributes
            }

            val initResult = authenticator.authenticate(
                patientId = distinctId,
                appId = appId,
                apiKey = apiKey,
                identityVerification = identityVerification,
                attribute
            )

            // Background, sync and the initialized flag are set up only on success. On failure
            // none of them run and sdkInitialized stays false, so background registration keeps
            // being refused.
            if (initResult is OSTInitResult.Success) {
                enrichAnalyticsContext()
                configureBackground()
                configureSync(configuration)
                sdkInitialized = true
                logger.d(TAG, "Initialized SDK \n appID: $appId \n configuration: $configuration")
            } else {
                logger.w(TAG, "SDK initialization failed, skipping background and sync configuration")
            }

            // The result is stored and the callback invoked on the main thread for both success
            // and failure. After a failure isConnected returns false because only Success counts.
            withContext(Dispatchers.Main.immediate) {
                connectionResult = initResult
                initializationCallback?.invoke(initResult)
            }
        }
    }

    /**
     * Stores the sync configuration and initializes WorkManagerHelper before any scheduling, so
     * the scheduled work can read both. The monitor jobs are launched on defaultScope and are not
     * awaited here.
     */
    private fun configureSync(configuration: OSTSdkConfiguration) {
        preferenceManager.syncConfigurations = configuration.syncConfigurations
        WorkManagerHelper.initialize(context.applicationContext, logger)
        syncScheduler.apply {
            logger.d(TAG, "Initialize sync scheduler")
            val ktxConfiguration = configuration.syncConfigurations
            scheduleKeepAlive()
            scheduleSync(ktxConfiguration)
            schedulePeriodicPull()
            defaultScope.launch { monitorWalkSyncJob() }
            defaultScope.launch { monitorResultSyncJob() }
            defaultScope.launch { monitorMetadataSyncJob() }
            // The steps sync monitor is started only when pedometer collection is enabled. The
            // other three monitors always start.
            if (configuration.collectPedometer) {
                defaultScope.launch { monitorStepsSyncJob() }
            }
        }
    }

    /**
     * Reads the lateinit configuration, so it is valid only after configureSDK has run. The
     * preference flags are written on every call, but the orchestrator is registered only when the
     * feature is enabled and the user has opted in. Enhanced intensity turns on the WorkManager
     * path. For example Enhanced with opt-in registers with enableWorkManager true, while feature
     * disabled only writes the flags.
     */
    fun configureBackground() {
        preferenceManager.backgroundRecordingAllowed = configuration.enableMonitoringFeature
        preferenceManager.enhanceMonitoringIntensity = configuration.monitoringIntensity == OSTMonitoringIntensity.Enhanced
        if (configuration.enableMonitoringFeature && preferenceManager.optInBackgroundMonitoring) {
            val orchestratorConfig = BackgroundOrchestratorConfig(
                enableWorkManager = configuration.monitoringIntensity == OSTMonitoringIntensity.Enhanced
            )
            // The registration result is only logged here and is not returned to the caller.
            val registerAttempt = bgOrchestrator.register(orchestratorConfig)
            logger.i(TAG, "configureBackground on init result: $registerAttempt")
        }

        // Pedometer subscription does not depend on the monitoring opt-in.
        if (configuration.collectPedometer) {
            initializeStepsRepository(configuration.syncConfigurations)
        }
    }

    /**
     * Copies the configuration into fields and preferences and applies process-wide settings. It
     * is called again on every initialization, so per-configuration values are overwritten each
     * time, while first-seen time, installation UUID and consumer package name are written only
     * when still unset.
     */
    private fun configureSDK(configuration: OSTSdkConfiguration) {
        this.configuration = configuration
        // The "OSTEnv" entry both overrides the remote base URL and is persisted. Without it the
        // stored custom endpoint is cleared, so a previous override does not carry over.
        if (configuration.additionalConfigurations?.containsKey("OSTEnv") == true) {
            val customEnv = configuration.additionalConfigurations?.get("OSTEnv") as String
            preferenceManager.customEndPoint = customEnv
            remoteDataSource.overrideBaseUrl(customEnv)
        } else {
            preferenceManager.customEndPoint = null
        }
        // Logging is enabled only for a Boolean true. A missing key, a non-Boolean value or false
        // all give false.
        val loggingEnabled = (configuration.additionalConfigurations?.get("Logging") as? Boolean) == true
        preferenceManager.enableLogging = loggingEnabled
        preferenceManager.enableAnalytics = configuration.sendAnalyticsData
        // With mockIMU on, the "IMU" entry supplies the stored ordinal, and OSTMockIMU.SUCCESSFUL
        // is used when the key or the whole map is missing. With mockIMU off, NONE is stored.
        if (configuration.mockIMU) {
            configuration.additionalConfigurations?.let {
                if (it.containsKey("IMU")) {
                    val imu = it["IMU"] as Int
                    preferenceManager.mockIMU = imu
                } else {
                    val defaultImu = OSTMockIMU.SUCCESSFUL.ordinal
                    preferenceManager.mockIMU = defaultImu
                }
            } ?: preferenceManager.apply {
                val imu = OSTMockIMU.SUCCESSFUL.ordinal
                mockIMU = imu
            }
        } else {
            preferenceManager.mockIMU = OSTMockIMU.NONE.ordinal
        }
        // Zero means never recorded, so the first initialization time survives later calls until
        // disconnect clears preferences. enrichAnalyticsContext derives hours since installation
        // from it.
        if (preferenceManager.firstSeen == 0L) {
            preferenceManager.firstSeen = System.currentTimeMillis()
        }
        // A new random UUID is generated only when none is stored, so the installation id stays
        // stable across initializations.
        if (preferenceManager.installationUUID.isBlank()) {
            val uuid = UUID.randomUUID().toString()
            preferenceManager.installationUUID = uuid
        }
        if (preferenceManager.consumerPackageName.isNullOrBlank()) {
            preferenceManager.consumerPackageName = context.applicationContext.packageName
        }
        preferenceManager.retentionPeriodHours = configuration.remoteDataRetentionPeriodHours
        preferenceManager.incognitoProfile = configuration.incognitoUserProfile
        preferenceManager.collectLocationData = configuration.recorderCollectGeoLocation
        preferenceManager.measurementsSystem = configuration.useImperialSystem?.name
        preferenceManager.collectStepsData = configuration.collectPedometer
        // The background recording and background monitoring notifications both take
        // monitoringNotificationConfig, and only in-app recording uses the recorder config.
        OSTNotificationSettings.setBackgroundRecordingNotificationConfig(configuration.monitoringNotificationConfig)
        OSTNotificationSettings.setBackgroundMonitoringNotificationConfig(configuration.monitoringNotificationConfig)
        OSTNotificationSettings.setInAppRecordingNotificationConfig(configuration.recorderNotificationConfig)
        analytics.setAllowSendAnalytics(configuration.sendAnalyticsData)
        configuration.userAttributes?.let { preferenceManager.cacheUserAttributes(it) }
        configuration.analyticsHandler?.let {
            analytics.setExternalAnalytics(it)
        }

        // Falls back to "unknown" when no patient id has been stored yet, as on a first run before
        // authentication completes.
        val patientId = preferenceManager.patientId ?: "unknown"
        Datadog.setUserInfo(
            id = patientId,
            instance = dataDogInstance(context),
        )

        // Log sending follows the same sendAnalyticsData switch as analytics.
        logger.setAllowSendLogs(configuration.sendAnalyticsData)
    }

    /**
     * Token-based variant of initialize. It does not set apiKey, appId or their preferences, and
     * it sends no user attributes during authentication. The token lambda is called on the network
     * coroutine, not on the caller's thread.
     */
    fun initializeAsUser(
        distinctId: String,
        configuration: OSTSdkConfiguration,
        token: () -> String,
        initializationCallback: ((OSTInitResult) -> Unit)? = null,
    ) {
        this.configureSDK(configuration)
        appForegroundTracker.register()
        logger.d(
            TAG,
            "initialize",
            mapOf(
                "distinctId" to distinctId,
                "configuration" to configuration.toString(),
                "hosting app" to context.applicationContext.packageName,
            ),
        )
        networkScope.launch {
            val initResult = authenticator.authenticateAsUser(
                distinctId,
                token(),
            )

            // The success and failure handling, and the main-thread hand-off, mirror initialize.
            if (initResult is OSTInitResult.Success) {
                enrichAnalyticsContext()
                configureBackground()
                configureSync(configuration)
                sdkInitialized = true
                logger.d(
                    TAG,
                    "${preferenceManager.consumerPackageName} initialized SDK as user \n configuration: $configuration",
                )
            } else {
                logger.w(TAG, "SDK initialization as user failed, skipping background and sync configuration")
            }

            withContext(Dispatchers.Main.immediate) {
                connectionResult = initResult
                initializationCallback?.invoke(initResult)
            }
        }
    }

    /**
     * The steps sync worker is scheduled only if the Recording API subscription succeeds. A
     * failure is only logged.
     */
    private fun initializeStepsRepository(configuration: OSTSyncConfigurations) {
        StepsManager.subscribeToRecordingAPI(context, logger) { success ->
            if (success) {
                logger.i(TAG, "Subscribe to steps api")
                syncScheduler.scheduleStepsSyncWorker(configuration)
            } else {
                logger.w(TAG, "Failed to subscribe to Recording API")
            }
        }
    }

    /**
     * Reads the volatile field, so any thread sees the latest value written on the main thread. It
     * returns false before initialization completes, after a failure and after disconnect.
     */
    override fun isConnected(): Boolean {
        return connectionResult is OSTInitResult.Success
    }

    /**
     * Analytics properties are set only for a registered device. For an unregistered one nothing
     * is sent.
     */
    private fun enrichAnalyticsContext() {
        if (authRepo.isRegistered()) {
            analytics.setUserProperties(
                mapOf(
                    "sdk_ft_background_monitoring" to configuration.enableMonitoringFeature,
                    "sdk_ft_geo_location_tagging" to configuration.recorderCollectGeoLocation,
                    "sdk_ft_collect_pedometer" to configuration.collectPedometer,
                    "sdk_ft_mock_imu" to configuration.mockIMU,
                    "sdk_ft_monitoring_intensity" to configuration.monitoringIntensity,
                ),
            )
            // Missing package name or device UUID are sent as empty strings rather than omitted.
            val packageName = preferenceManager.consumerPackageName ?: ""
            val agentUuid = authRepo.authenticatedDeviceUUID ?: ""
            // Hours since installation use integer division and truncate. For example, 5,399,999
            // ms since firstSeen gives 1, and 7,200,000 ms gives 2.
            analytics.setSuperProperties(
                mapOf(
                    "package_name" to packageName,
                    "onestep_sdk_version_name" to "1.7.0-alpha04",
                    "onestep_sdk_version_code" to 10700,
                    "agent_uuid" to agentUuid,
                    "installation_uuid" to preferenceManager.installationUUID,
                    "hours_since_installation" to (System.currentTimeMillis() - preferenceManager.firstSeen) / 1000 / 60 / 60,
                ),
            )
        } else {
            logger.d(TAG, "skip setting up analytics as user is not registered")
        }
    }

    /**
     * The event is tracked synchronously, while all teardown runs on defaultScope after this
     * returns. Scheduled work is cancelled before preferences and stores are cleared, and stopKoin
     * comes last because the earlier steps still use injected dependencies.
     */
    override fun disconnect() {
        logger.i(TAG, "disconnecting SDK")
        analytics.trackEvent("sdk_disconnect", persist = true)
        defaultScope.launch {
            healthCheckScheduler.cancelHealthCheckAlarm()
            bgOrchestrator.unregister()
            syncScheduler.cancelAll()

            // Clearing preferences also removes firstSeen, installationUUID and the opt-in flag,
            // so a later initialization starts as a fresh install.
            preferenceManager.clearAll()
            motionMeasurementRepo.clear()
            bgRepo.clear()
            localDataSource.clearLocalStepData()
            appForegroundTracker.unregister()
            sdkInitialized = false
            connectionResult = null
            stopKoin()
        }
    }

    /**
     * Attributes are cached locally in every case. The remote profile update runs asynchronously
     * and only when the profile is not incognito.
     */
    override fun updateUserAttributes(userAttributes: OSTUserAttributes) {
        logger.d(TAG, "updateUser: ${userAttributes.attributes}")
        preferenceManager.cacheUserAttributes(userAttributes)
        if (configuration.incognitoUserProfile) {
            logger.d(TAG, "skip updating user profile as incognito mode is enabled")
            return
        }
        networkScope.launch {
            logger.d(TAG, "updateProfile: ${userAttributes.attributes}")
            authRepo.updateProfile(userAttributes)
        }
    }

    /**
     * Reads the orchestrator's current activation state without suspending.
     */
    override fun isBackgroundMonitoringActive(): Boolean {
        return bgOrchestrator.activated.value
    }

    /**
     * Starts a recording through the orchestrator on defaultScope, without checking opt-in or
     * initialization.
     */
    override fun testBackgroundRecording() {
        logger.i(TAG, "testBackgroundRecording")
        defaultScope.launch {
            bgOrchestrator.startRecording()
        }
    }

    /**
     * Returns a new wrapper on every call, and every wrapper shares the injected recorder and
     * measurement repository.
     */
    override fun getRecordingService(): SimpleRecorderImpl {
        return SimpleRecorderImpl(
            recorder = recorder,
            measurementRepo = motionMeasurementRepo,
            preferenceManager = preferenceManager,
            logger = logger,
        )
    }

    /**
     * A null request is passed through to the repository unchanged, as are the requests in the two
     * background record readers below.
     */
    override suspend fun readMotionMeasurements(request: TimeRangedDataRequest?): List<OSTMotionMeasurement>? {
        val results = motionMeasurementRepo.getMotionMeasurements(request)
        return results
    }

    override suspend fun aggregateBackgroundRecords(request: AggregatedTimedDataRequest?): List<OSTAggregatedBackgroundRecord>? {
        return bgRepo.aggregatedBackgroundRecords(request)
    }

    override suspend fun rawBackgroundRecords(): List<OSTBackgroundRecord>? {
        return bgRepo.backgroundRecords()
    }

    /**
     * The first call creates and initializes the service, and later calls return the same
     * instance.
     */
    override suspend fun getMotionDataService(): OSTMotionDataService? {
        return createOrReturnMotionDataService()
    }

    /**
     * Returns the injected repository itself, not a wrapper.
     */
    override fun getWalkingBoutsService(): WalkingBoutsRepository {
        return walkingBoutsRepository
    }

    override suspend fun readSingleMotionMeasurement(uuid: String): OSTMotionMeasurement? {
        return motionMeasurementRepo.getMotionMeasurementById(uuid)
    }

    /**
     * Suspends until the repository has applied the metadata to the measurement with that uuid.
     */
    override suspend fun updateMotionMeasurement(uuid: String, userInputMetaData: OSTUserInputMetaData) {
        motionMeasurementRepo.updateMotionMeasurement(
            uuid = uuid,
            metadata = userInputMetaData,
        )
    }

    /**
     * Fire-and-forget: the deletion runs on networkScope, so the measurement may still be readable
     * just after this returns.
     */
    override fun deleteMotionMeasurement(uuid: String) {
        networkScope.launch {
            motionMeasurementRepo.deleteMotionMeasurement(uuid = uuid)
        }
    }

    /**
     * Stored as the enum ordinal, the same form configureSDK writes. The next initialization
     * overwrites it from the configuration.
     */
    override fun setMockIMU(imu: OSTMockIMU) {
        preferenceManager.mockIMU = imu.ordinal
    }

    /**
     * Emits a full snapshot first, then a new snapshot after each change. Every change replaces
     * only the field its source covers, while the rest is carried over from the previous snapshot.
     * Collection continues while the merged sources keep emitting, and the whole builder runs on
     * Dispatchers.IO, including the preference and repository reads.
     */
    override fun backgroundMonitoringStats(): Flow<OSTBackgroundMonitoringStats> = flow {
        val activationFlow = bgOrchestrator.activated
        val isActivated = bgOrchestrator.activated.value
        val hasPermissions = bgOrchestrator.enoughPermissions()
        var currentBackgroundMonitoringStats = OSTBackgroundMonitoringStats(
            isActivated = isActivated,
            allPermissionsAllowed = hasPermissions,
            bgSyncInProgress = false,
            lastUpload = preferenceManager.lastBgUploadSync,
            lastResult = preferenceManager.lastBgResultSync,
            lastSample = preferenceManager.lastBgSampleCollected,
            lastAnalyzedRecord = 0L,
        )

        // lastAnalyzedRecord is the newest timestamp among stored background records, or stays 0
        // when there are none. For example, records at 100 and 250 give 250.
        currentBackgroundMonitoringStats =
            currentBackgroundMonitoringStats.copy(
                lastAnalyzedRecord = bgRepo.backgroundRecords().maxOfOrNull { it.timestamp } ?: currentBackgroundMonitoringStats.lastAnalyzedRecord,
            )
        emit(currentBackgroundMonitoringStats)

        val bgActivationKey = "activated"
        val preferenceUpdatesKey = "updates"
        val bgSamplesKey = "samples"

        // Tag every source with its key so one collector can update the matching stats field
        merge<Pair<String, *>>(
            activationFlow.map { bgActivationKey to it },
            preferenceManager.updates.map { preferenceUpdatesKey to it },
            bgRepo.getSamplesFlow().map { bgSamplesKey to it },
        ).collect { (key, latestValue) ->
            currentBackgroundMonitoringStats = when (key) {
                // A non-Boolean value leaves isActivated unchanged.
                bgActivationKey -> {
                    val boolValue = latestValue as? Boolean ?: currentBackgroundMonitoringStats.isActivated
                    currentBackgroundMonitoringStats.copy(isActivated = boolValue)
                }
                // Preference updates carry the changed key. Only the three background sync keys
                // change the snapshot, and the value is read back from preferences rather than
                // taken from the event. For example, an update with lastBgUploadSyncKey refreshes
                // lastUpload, while any other key re-emits an unchanged snapshot.
                preferenceUpdatesKey -> {
                    val givenPreferenceKey = latestValue as? String
                    if (givenPreferenceKey == null) {
                        currentBackgroundMonitoringStats
                    } else {
                        when (givenPreferenceKey) {
                            lastBgSampleCollectedKey -> currentBackgroundMonitoringStats.copy(lastSample = preferenceManager.lastBgSampleCollected)
                            lastBgUploadSyncKey -> { currentBackgroundMonitoringStats.copy(lastUpload = preferenceManager.lastBgUploadSync) }
                            lastBgResultSyncKey -> currentBackgroundMonitoringStats.copy(lastResult = preferenceManager.lastBgResultSync)
                            else -> currentBackgroundMonitoringStats
                        }
                    }
                }
                // A new sample only triggers a re-read of lastBgSampleCollected from preferences.
                // The sample value itself is not used.
                bgSamplesKey -> {
                    currentBackgroundMonitoringStats.copy(lastSample = preferenceManager.lastBgSampleCollected)
                }
                else -> { currentBackgroundMonitoringStats }
            }
            // An unchanged snapshot is still emitted, so collectors may see duplicates.
            emit(currentBackgroundMonitoringStats)
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Stored by enum name, matching what configureSDK writes from useImperialSystem.
     */
    override fun setMeasurementUnits(units: OSTMeasurementSystem) {
        preferenceManager.measurementsSystem = units.name
    }
    /**
     * The token is stored first so the asynchronous device info update can send it.
     */
    override fun setDeviceToken(token: String) {
        logger.i(TAG, "setDeviceToken")
        preferenceManager.firebaseToken = token
        networkScope.launch {
            authRepo.updateDeviceInfo()
        }
    }

    /**
     * Steps subscription is attempted only for a granted ACTIVITY_RECOGNITION while pedometer
     * collection is stored as enabled. Its callback schedules the steps worker whatever the
     * subscription result is.
     */
    override fun onPermissionGranted(permission: String, granted: Boolean) {
        if (permission == android.Manifest.permission.ACTIVITY_RECOGNITION && granted) {
            logger.i(TAG, "ACTIVITY_RECOGNITION permission granted")
            if (preferenceManager.collectStepsData) {
                StepsManager.subscribeToRecordingAPI(context, logger) { success ->
                    logger.i(TAG, "subscribe to steps api on permission granted: success: $success")
                    syncScheduler.scheduleStepsSyncWorker(preferenceManager.syncConfigurations)
                }
            }
        }
        // Registration is attempted on any permission callback once the SDK is initialized, the
        // feature is enabled and the user opted in. It uses the intensity stored in preferences,
        // not the configuration.
        if (sdkInitialized && configuration.enableMonitoringFeature && preferenceManager.optInBackgroundMonitoring) {
            // Failures are logged and not reported to the caller.
            val enhancedConfig = BackgroundOrchestratorConfig(enableWorkManager = preferenceManager.enhanceMonitoringIntensity)
            bgOrchestrator.register(enhancedConfig)
                .onSuccess { logger.i(TAG, "Background orchestrator registered") }
                .onFailure { logger.w(TAG, "Failed to register background orchestrator: ${it.message}") }
        }
    }

    /**
     * Runs every step in order on networkScope and returns at once. The first exception skips all
     * remaining steps and is only logged, so, for example, a failure in bgRepo.syncCollectedData
     * leaves results, device info and steps unsynced.
     */
    override fun sync() {
        logger.i(TAG, "Sync started")
        analytics.trackEvent("sdk_sync", persist = true)
        networkScope.launch {
            try {
                configRepo.refresh("refresh on custom sync")
                motionMeasurementRepo.sync()
                logger.i(TAG, "Walk sync completed")
                bgRepo.syncCollectedData()
                logger.i(TAG, "BG data sync completed")
                bgRepo.getAnalyzedResults()
                logger.i(TAG, "BG results sync completed")
                authRepo.updateDeviceInfo()
                StepsManager.updateDailySteps(walkingBoutsRepository, remoteDataSource, preferenceManager, logger)
                StepsManager.manualUpdate(context, localDataSource, remoteDataSource, preferenceManager, logger)
                logger.i(TAG, "All sync operations completed successfully")
            } catch (e: Exception) {
                logger.e(TAG, "Error during sync operations", e)
            }
        }
    }

    /**
     * Checks in a fixed order: feature enabled, ACTIVITY_RECOGNITION permission, then SDK
     * initialized. Each failure returns its own result and tracks a failure event.
     */
    override fun registerBackgroundMonitoring(): OSTBackgroundRegistrationResult {
        if (!configuration.enableMonitoringFeature) {
            val error = OSTBackgroundRegistrationResult.featureNotEnabled()
            logger.i(TAG, "${error.message} background recording not activated")
            analytics.trackEvent("register_background_fail", properties = mapOf("error" to error.message), persist = true)
            return error
        }

        // The opt-in is stored before the permission and initialization checks. A call that fails
        // on either check still records the user's choice, and onPermissionGranted can then
        // register once the SDK is initialized and a permission callback arrives.
        preferenceManager.optInBackgroundMonitoring = true
        if (!permissionManager.checkPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION)) {
            val error = OSTBackgroundRegistrationResult.noPermission()
            logger.i(TAG, "${error.message} background recording not activated")
            analytics.trackEvent("register_background_fail", properties = mapOf("error" to error.message), persist = true)
            return error
        }

        if (!sdkInitialized) {
            logger.e(TAG, "SDK not initialized cannot enable background monitoring, have you called initialize()?", IllegalStateException("SDK not initialized"))
            val error = OSTBackgroundRegistrationResult.sdkNotInitialized()
            analytics.trackEvent("register_background_fail", properties = mapOf("error" to error.message), persist = true)
            return error
        }

        preferenceManager.optInBackgroundMonitoring = true
        val result =
            bgOrchestrator.register(
                BackgroundOrchestratorConfig(
                    enableWorkManager = configuration.monitoringIntensity == OSTMonitoringIntensity.Enhanced,
                ),
            )

        // Any failure from register is reported to the caller as noPermission.
        val registrationResult = if (result.isSuccess) {
            logger.i(TAG, "background registration success: $result")
            analytics.trackEvent("activate_background_monitoring", properties = mapOf("success" to true), persist = true)
            OSTBackgroundRegistrationResult.success()
        } else {
            logger.w(TAG, "background registration fail: $result")
            analytics.trackEvent("activate_background_monitoring", properties = mapOf("success" to false), persist = true)
            OSTBackgroundRegistrationResult.noPermission()
        }
        return registrationResult
    }

    override fun unregisterBackgroundMonitoring() {
        // When monitoring is already inactive, only the opt-in flag is cleared.
        if (!bgOrchestrator.activated.value) {
            logger.i(TAG, "Background monitoring already deactivated")
            preferenceManager.optInBackgroundMonitoring = false
            return
        }
        // The deactivation event is tracked only when monitoring was active, and the opt-in is
        // cleared in both paths.
        bgOrchestrator.unregister()
        analytics.trackEvent("deactivate_background_monitoring", persist = true)
        preferenceManager.optInBackgroundMonitoring = false
    }

    /**
     * The first check avoids taking the mutex once the service exists. The second check, inside
     * the lock, makes a caller that waited on the mutex return the service another caller just
     * created. A positive remote retention period selects the stateless service, which also uses
     * the measurement and background repositories. Zero or less selects the stateful one. For
     * example, a retention of 24 hours gives StatelessMotionDataService and 0 gives
     * StatefulMotionDataService. initialize() runs before the service is returned to any caller.
     */
    private suspend fun createOrReturnMotionDataService(): OSTMotionDataService {
        if (motionDataService != null) {
            return motionDataService!!
        }
        motionServiceMutex.withLock {
            if (motionDataService != null) {
                return motionDataService!!
            }
            motionDataService = if (configuration.remoteDataRetentionPeriodHours > 0) {
                StatelessMotionDataService(
                    motionRepository = normsRepo,
                    measurementRepository = motionMeasurementRepo,
                    backgroundRepository = bgRepo,
                    logger = logger,
                    preferenceManager = preferenceManager,
                    networkScope = networkScope,
                )
            } else {
                StatefulMotionDataService(
                    motionRepository = normsRepo,
                    logger = logger,
                    preferenceManager = preferenceManager,
                    networkScope = networkScope,
                )
            }.apply {
                initialize()
            }
        }
        return motionDataService!!
    }

    /**
     * Resolves through OSTCoreKoinComponent explicitly, so every inject() delegate in this class
     * uses that component's Koin instance.
     */
    override fun getKoin(): Koin = super<OSTCoreKoinComponent>.getKoin()

    companion object {
        // simpleName is nullable, so a literal fallback keeps TAG non-null.
        private val TAG = OneStepCoreSdk::class.simpleName ?: "OneStepCoreSdk"
    }
}
