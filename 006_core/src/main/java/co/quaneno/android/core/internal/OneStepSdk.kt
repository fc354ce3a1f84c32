/*
 * Starts, runs and tears down the SDK, acting as the single entry point that wires storage,
 * networking, analytics, background monitoring and recording together. initialize must run first:
 * it assigns the credentials, starts the Koin container that every injected member resolves from,
 * stores install-wide markers, then fires asynchronous registration and schedules background and
 * sync work. The remaining public methods either launch work on one of two injected coroutine
 * scopes and return at once, or hand back repository flows and snapshots. disconnect reverses the
 * setup, clearing stored data and stopping Koin last.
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
import co.quaneno.android.core.external.services.SimpleRecordingService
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
import co.quaneno.android.core.internal.recorder.RecordingService
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.recorder.SimpleRecordingServiceImpl
import co.quaneno.android.core.internal.utils.NotificationSettings
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.WorkManagerHelper
import com.datadog.android.Datadog
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named

/**
 * Implements SdkCore, and as a KoinComponent its `by inject()` members resolve from the global
 * Koin context that initialize starts.
 */
class OneStepSdk(
    context: Context
) : SdkCore, KoinComponent {

    /**
     * Assigned at the top of initialize; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var apiKey: String
    /**
     * register reads this field rather than a parameter, so it must be assigned before
     * authenticate runs.
     */
    private lateinit var appId: String

    /**
     * Each injected member is lazy: it is resolved on first access, which only works once
     * startKoin in initialize has run.
     */
    private val authRepo: AuthRepository by inject()
    private val configRepo: ConfigRepository by inject()
    private val recordingServiceInternal: RecordingService by inject()
    private val preferenceManager: PreferenceManager by inject()
    private val walkRepo: WalkRepository by inject()
    private val logger: LogHandler by inject()
    private val analytics: AnalyticsHandler by inject()
    private val bgRepo: BgRepository by inject()
    private val bgManager: OneStepBackgroundManager by inject()
    private val walksSyncScheduler: WalksSyncScheduler by inject()
    private val pedometerRepository: PedometerRepository by inject()

    /**
     * Server calls run on the network scope; local jobs such as trigger handling, test walks and
     * teardown run on the app scope.
     */
    private val networkScope: CoroutineScope by inject(named("networkScope"))
    private val defaultScope: CoroutineScope by inject(named("appScope"))

    /**
     * Keeps the application context so that an Activity passed in is not retained for the life of
     * the SDK.
     */
    internal val context: Context = context.applicationContext

    override fun initialize(
        apiKey: String,
        appId: String,
        distinctId: String,
        identityVerification: String?,
        configuration: SdkConfiguration
    ) {
        // Assigned before startKoin so that the later steps, register included, see the current
        // credentials.
        this@OneStepSdk.apiKey = apiKey
        this@OneStepSdk.appId = appId

        // Must come before the first injected access, which is logger just below. Koin's global
        // start throws if a context is already running, so a second initialize needs a disconnect
        // in between.
        startKoin {
            androidContext(this@OneStepSdk.context.applicationContext)
            modules(
                listOf(
                    appModule,
                    databaseModule,
                    networkModule,
                    repositoryModule,
                    coroutineModule,
                    syncModule
                )
            )
        }

        logger.i(TAG, "SDK initialized with appId: $appId, configuration: $configuration")
        preferenceManager.setMockIMU(configuration.mockIMU)
        // A null retention setting is stored as 0 days.
        preferenceManager.setRetentionExpirationByDays(configuration.retentionDays ?: 0)
        NotificationSettings.setBackgroundRecordingNotificationConfig(configuration.backgroundNotificationConfig)
        NotificationSettings.setInAppRecordingNotificationConfig(configuration.inAppNotificationConfig)
        // Save first seen
        if (preferenceManager.getFirstSeen() == 0L) {
            preferenceManager.setFirstSeen(System.currentTimeMillis())
        }

        // Save installation UUID
        if (preferenceManager.getInstallationUUID().isNullOrBlank()) {
            preferenceManager.setInstallationUUID(UUID.randomUUID().toString())
        }

        logger.setDebugLog(configuration.debugLog)

        // Falls back to "unknown" when no user UUID has been stored yet, for example on a first
        // run before registration completes.
        val userId = preferenceManager.getUserUuid() ?: "unknown"

        initDataDog(this@OneStepSdk.context, userId)

        // Init analytics
        authRepo.getAuthenticatedUserUUID()?.let {
            analytics.identifyUser(it)
            // The hour count uses integer division, so it truncates: 5,399,999 ms since first seen
            // gives 5,399 s, then 89 min, then 1 hour.
            analytics.setSuperProperties(
                mapOf(
                    "onestep_sdk_version_name" to "0.4.7-core",
                    "onestep_sdk_version_code" to 407,
                    "installation_uuid" to preferenceManager.getInstallationUUID(),
                    "agent_uuid" to (authRepo.getAuthenticatedDeviceUUID() ?: ""),
                    "hours_since_installation" to ((System.currentTimeMillis() - preferenceManager.getFirstSeen()) /1000 /60 /60)
                )
            )
        }

        // Returns before the network work it launches has finished, so the steps below run while
        // registration may still be in flight.
        authenticate(distinctId, apiKey, identityVerification, configuration.userAttributes)

        if (configuration.backgroundMonitoring) {
            // Uses the config as configRepo holds it now; the refresh launched by register runs
            // concurrently and may not have finished yet.
            bgManager.configure(configRepo.config().featureMap.bgEnhancedMode, configRepo.config().featureMap.bgDataSaver, configuration.debugLog)
            bgManager.initTriggers()
        } else {
            // Disabling also cancels triggers set up by an earlier session, not just skips
            // creating new ones.
            bgManager.cancelTriggers()
            logger.i(TAG, "Background monitoring disabled")
        }

        if (configuration.collectPedometer) {
            pedometerRepository.register()
        } else {
            logger.d(TAG, "Pedometer collection disabled")
        }

        // Set up before the sync scheduler runs so that scheduled work has the helper ready.
        WorkManagerHelper.initialize(this@OneStepSdk.context.applicationContext, logger)
        logger.i(TAG, "Initialize sync scheduler")
        walksSyncScheduler.scheduleSync(configuration.syncConfigurations)
        walksSyncScheduler.schedulePeriodicPull()

        // Check if it's been 4 hours since last keep alive
        val fourHoursMillis = 4 * 60 * 60 * 1000
        // fourHoursMillis is 14,400,000 ms. With no keep-alive stored yet (0 if unset), the
        // difference is the whole current time, so the first start sends one; later starts send
        // again only after four hours.
        if (System.currentTimeMillis() - preferenceManager.getLastKeepAlive() >= fourHoursMillis) {
            sendKeepAliveSignal()
            // Update the lastKeepAlive time after sending the signal
            preferenceManager.setLastKeepAlive(System.currentTimeMillis())
        }

        logger.d(TAG, "initialized: $appId, $configuration")
    }

    /**
     * Returns immediately; the teardown runs on the app scope. Producers are stopped before stored
     * data is cleared, and stopKoin comes last because the earlier steps use injected members.
     */
    override fun disconnect() {
        logger.i(TAG, "disconnecting SDK")
        defaultScope.launch {
            bgManager.cancelTriggers()
            pedometerRepository.unregister()
            walksSyncScheduler.cancelAll()
            walkRepo.clear()
            bgRepo.clear()
            preferenceManager.clearAll()
            stopKoin()
        }

    }

    /**
     * Registers first, then pushes attributes, which themselves wait briefly when registration has
     * not finished.
     */
    private fun authenticate(
        distinctId: String,
        apiKey: String,
        identityVerification: String?,
        userAttributes: UserAttributes?
    ) {
        register(distinctId, apiKey, identityVerification)
        userAttributes?.let { updateUserAttributes(it) }
    }

    /**
     * Sends an analytics event with no properties; initialize decides when to call it.
     */
    private fun sendKeepAliveSignal() {
        analytics.trackEvent(name = "sdk_keep_alive", properties = emptyMap())
    }

    /**
     * Handles three cases: not registered means auth, config refresh and analytics identification;
     * registered to another customer id means re-auth and refresh only; the same user means
     * nothing is sent.
     */
    private fun register(userId: String, apiKey: String, identityVerification: String?) {
        // The distinctId is set on the monitoring user every time, whichever branch follows.
        Datadog.setUserInfo(userId)
        if (!authRepo.isRegistered()) {
            logger.i(TAG, "Device not registered")
            networkScope.launch {
                // auth runs before refresh inside the same coroutine, so the config refresh
                // happens after authentication.
                authRepo.auth(appId, userId, apiKey, identityVerification)
                configRepo.refresh()

                authRepo.getAuthenticatedUserUUID()?.let {
                    analytics.identifyUser(it)
                    analytics.setSuperProperties(
                        properties = mapOf(
                            "onestep_sdk_version_name" to "0.4.7-core",
                            "onestep_sdk_version_code" to 407,
                            "installation_uuid" to preferenceManager.getInstallationUUID(),
                            "agent_uuid" to (authRepo.getAuthenticatedDeviceUUID() ?: ""),
                            "hours_since_installation" to ((System.currentTimeMillis() - preferenceManager.getFirstSeen()) /1000 /60 /60)
                        )
                    )
                    // These user properties are set only on this first-registration path, not when
                    // switching users.
                    analytics.setUserProperties(
                        properties = mapOf(
                            "SDK Version Code" to 407,
                            "SDK App ID" to appId,
                            "Customer Distinct ID" to (authRepo.getAuthenticatedCustomerUserId() ?: "N/A"),
                            "OneStep Patient UUID" to (authRepo.getAuthenticatedUserUUID() ?: "N/A"),
                        ))
                }

            }
            return
        }

        // Compares the stored customer id with the distinctId passed to initialize; any mismatch,
        // null included, forces a new auth.
        if (authRepo.getAuthenticatedCustomerUserId() != userId) {
            logger.i(TAG, "Device registered with different user")
            networkScope.launch {
                authRepo.auth(appId, userId, apiKey, identityVerification)
                configRepo.refresh()
            }
            return
        }

        logger.d(TAG, "Device already registered")
    }

    /**
     * Waits once for 2000 ms when the device is not yet registered, then calls updateProfile
     * whether or not registration finished in that time.
     */
    override fun updateUserAttributes(userAttributes: UserAttributes) {
        logger.d(TAG, "updateUser: ${userAttributes.attributes}")
        networkScope.launch {
            if (!authRepo.isRegistered()) {
                logger.d(TAG, "Device not registered, wait few seconds")
                delay(2000)
            }
            authRepo.updateProfile(userAttributes)
        }
    }

    companion object {
        private const val TAG = "OnestepSdk"
    }

    /**
     * Runs the trigger handler directly on the app scope, outside the normal trigger setup.
     */
    override fun testBackgroundRecording(trigger: OneStepBackgroundManager.Companion.Trigger) {
        logger.i(TAG, "customBgTrigger: $trigger")
        defaultScope.launch {
            bgManager.blockingHandleTrigger(trigger)
        }
    }

    /**
     * The timeout is converted to milliseconds, so 30 gives 30,000 ms. The session is recorded,
     * then uploaded by its uuid, and analysis is requested only after a successful upload.
     */
    override fun testInAppWalk(timeoutSeconds: Int) {
        logger.i(TAG, "shortInappWalk")
        defaultScope.launch {
            val rc = RecordingSession(isQa = true)
            recordingServiceInternal.initialize()
            recordingServiceInternal.blockingRun(rc, 1000L*timeoutSeconds)
            val result = walkRepo.uploadSample(rc.uuid)

            when(result) {
                is UploadResult.Success -> {
                    logger.i(TAG, "Sample uploaded")
                    walkRepo.analyzeSample(rc.uuid)
                }

                is UploadResult.Aws400,
                is UploadResult.Aws503,
                is UploadResult.AwsNetworkError,
                is UploadResult.ClientNetworkUnavailable,
                is UploadResult.CorruptedPerception,
                is UploadResult.FileNotFound,
                is UploadResult.FileTooBig,
                is UploadResult.OneStepApi409,
                is UploadResult.OneStepApiError,
                is UploadResult.RateLimit,
                is UploadResult.ServerNetworkUnavailable -> {
                    // All the listed error results share this message built from their error
                    // value, plus a new Exception to give the logger a stack trace.
                    val message = "Error uploading sample ${result.error}"
                    logger.e(TAG, message, exception = Exception(message))
                }

                is UploadResult.Failure -> logger.e(TAG, "Error uploading sample", result.throwable)
            }
        }
    }

    override suspend fun inAppWalkFlow(): Flow<List<Walk>> = walkRepo.getWalks()

    override suspend fun aggregatedBackgroundIntervalsFlow(queryParams: BgDataQueryParams): Flow<List<AggregatedBackgroundActivity>> = bgRepo.aggregatedBackgroundIntervalsFlow(queryParams)

    override suspend fun rawBgSamples(): Flow<List<BgSample>> = bgRepo.getSamplesFlow()

    override suspend fun rawBackgroundIntervalsFlow(): Flow<List<BackgroundInterval>> = bgRepo.backgroundIntervalsFlow()

    /**
     * Builds a new wrapper on each call, sharing the injected recording service, walk repository
     * and logger.
     */
    override fun getRecordingService(): SimpleRecordingService = SimpleRecordingServiceImpl(recordingServiceInternal, walkRepo, logger)

    /**
     * Emits one snapshot from preferences, then a fresh one whenever preferences, samples or
     * intervals change. The combined values are ignored and preferences are reread, so only the
     * four timestamps change; activation and permission flags stay as first read, and
     * lastBgSampleSanitizedInMs stays 0.
     */
    override suspend fun collectionDataFlow(): Flow<CollectionData> = flow {
        // Fetch initial values
        val lastInAppWalk = preferenceManager.getLastInAppWalk()
        val lastBgSampleCollected = preferenceManager.getLastBgSampleCollected()
        val lastBgUploadSync = preferenceManager.getLastBgUploadSync()
        val lastBgResultSync = preferenceManager.getLastBgResultSync()
        val isActivated = bgManager.isActivated()
        val enoughPermissions = bgManager.enoughPermissions()

        // Current values
        var currentCollectionData = CollectionData(
            inAppWalkCollectedAt = lastInAppWalk,
            lastBgSampleSanitizedInMs = 0L,
            isBgTriggerActivated = isActivated,
            enoughPermissions = enoughPermissions,
            lastBgSampleCollectedInMs = lastBgSampleCollected,
            isRestarting = false,
            lastBgUploadSyncInMs = lastBgUploadSync,
            lastBgResultSyncInMs = lastBgResultSync
        )
        emit(currentCollectionData)

        val updates = preferenceManager.getUpdates()
        val samples = bgRepo.getSamplesFlow()
        val intervals = bgRepo.backgroundIntervalsFlow()

        // combine emits nothing until each of the three upstream flows has produced a value, so
        // the first update may lag behind the initial snapshot.
        combine(updates, samples, intervals) { prefUpdate, bgSamples, bgIntervals ->
            currentCollectionData = currentCollectionData.copy(
                inAppWalkCollectedAt = preferenceManager.getLastInAppWalk(),
                lastBgSampleCollectedInMs = preferenceManager.getLastBgSampleCollected(),
                lastBgUploadSyncInMs = preferenceManager.getLastBgUploadSync(),
                lastBgResultSyncInMs = preferenceManager.getLastBgResultSync(),
            )
            currentCollectionData
        }.collect {
            emit(it)
        }


    }.flowOn(Dispatchers.IO)

    /**
     * Runs in a fixed order: walks, then collected background data, then analyzed results. An
     * exception in any step skips the later steps and is logged once.
     */
    override fun sync() {
        logger.i(TAG, "Sync started")
        networkScope.launch {
            try {
                // Sync walks first
                walkRepo.sync()
                logger.i(TAG, "Walk sync completed")

                // Then sync collected background data
                bgRepo.syncCollectedData()
                logger.i(TAG, "BG data sync completed")

                // Then sync analyzed results
                bgRepo.syncAnalyzedResults()
                logger.i(TAG, "BG results sync completed")

                // All operations completed
                logger.i(TAG, "All sync operations completed successfully")

            } catch (e: Exception) {
                logger.e(TAG, "Error during sync operations", e)
            }
        }
    }


    /**
     * Uses the context passed in, not the stored one. Each requested manifest permission maps to
     * whether it is granted; a package that requests none gives an empty map.
     */
    override fun getManifestPermissionsWithStatus(context: Context): Map<String, Boolean> {
        val packageInfo =
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        return packageInfo.requestedPermissions?.associateWith { permission ->
            ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
            ?: emptyMap()
    }

    /**
     * Suspends, as the interface requires; the config entry is its toString form, and the user id
     * falls back to "N/A".
     */
    override suspend fun diagnostic(): Map<String, Any> {
        return buildMap{
            put("SDK Version", "0.4.7-core")
            put("SDK Version Code", 407)
            put("User ID", authRepo.getAuthenticatedCustomerUserId() ?: "N/A")
            put("Config", configRepo.config().toString())
        }
    }

    /**
     * Writes the same preference that initialize sets from the configuration, so the next
     * initialize overwrites it.
     */
    override fun setMockIMU(mockIMU: Boolean) {
        preferenceManager.setMockIMU(mockIMU)
    }

    /**
     * Starts triggers without the configure call that initialize makes first.
     */
    override fun activateBackgroundMonitoring() {
        bgManager.initTriggers()
    }

}
