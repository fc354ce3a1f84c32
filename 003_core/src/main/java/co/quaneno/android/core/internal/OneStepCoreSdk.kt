/*
 * Serves as the SDK's main entry point. It applies the host app's configuration, saves it to the
 * shared preference store and starts authentication on a network coroutine scope. Only after
 * authentication succeeds does it register background monitoring and schedule the recurring sync
 * jobs. Collaborators are injected lazily through Koin, so none is resolved before its first use.
 * Two fields gate later calls: connectionResult, which is set on the main dispatcher and read by
 * isConnected, and sdkInitialized, which is set on the network scope and checked before background
 * registration. Most other methods delegate to repositories, and many of them launch coroutines
 * that the caller does not wait on.
 */
package co.quaneno.android.core.internal

import android.content.Context

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTBackgroundRegistrationResult
import co.quaneno.android.core.external.models.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.external.models.OSTMockIMU
import co.quaneno.android.core.external.models.OSTMonitoringIntensity
import co.quaneno.android.core.external.models.OSTNotificationSettings
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.external.models.sdkOut.OSTBackgroundMonitoringStats
import co.quaneno.android.core.external.models.sdkOut.OSTCustomNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTDefaultNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTInitResult
import co.quaneno.android.core.external.models.sdkOut.OSTMeasurementSystem
import co.quaneno.android.core.external.models.sdkOut.OSTNativeNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTSdkConfiguration
import co.quaneno.android.core.OSTUserAttributes
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.external.services.OSTMotionDataService
import co.quaneno.android.core.internal.authentication.Authentication
import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import co.quaneno.android.core.internal.background.BackgroundOrchestratorConfig
import co.quaneno.android.core.internal.background.BackgroundOrchestratorService
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.internal.data.repository.MotionRepository
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations
import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import co.quaneno.android.core.internal.di.KoinInstance
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.logging.dataDogInstance
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.monitoring.steps.StepsManager
import co.quaneno.android.core.internal.motion.MotionDataServiceImpl
import co.quaneno.android.core.internal.motion.StatefulMotionDataService
import co.quaneno.android.core.internal.motion.StatelessMotionDataService
import co.quaneno.android.core.internal.recorder.Recorder
import co.quaneno.android.core.internal.recorder.SimpleRecorderImpl
import co.quaneno.android.core.internal.utils.AppForegroundTracker
import co.quaneno.android.core.internal.utils.HeartbeatManager
import co.quaneno.android.core.internal.utils.HeartbeatOrigin
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.WorkManagerHelper
import co.quaneno.android.core.internal.utils.permissions.PermissionsManager

import com.datadog.android.Datadog

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * Nearly every public method expects initialize or initializeAsUser to have run first.
 * configuration is lateinit and is assigned only in configureSDK, so calling updateUserAttributes,
 * setCustomNotification or registerBackgroundMonitoring earlier throws
 * UninitializedPropertyAccessException.
 */
class OneStepCoreSdk(context: Context) : SdkCore, OSTCoreKoinComponent {

  /**
   * Keeps the application context rather than the one passed in, so an Activity handed over by the
   * host app is not retained for the lifetime of this object.
   */
  internal val context: Context = context.applicationContext
  /**
   * Each dependency below is resolved from Koin on first access through the inject delegate, so
   * constructing this class does not create any of them.
   */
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
   * Network work (authentication, profile and device updates, deletions, manual sync) runs on the
   * scope registered as networkScope. Scheduling, clean-up and debug recordings run on the one
   * registered as appScope.
   */
  private val networkScope: CoroutineScope by inject(named("networkScope"))
  private val defaultScope: CoroutineScope by inject(named("appScope"))
  private val walkingBoutsRepository: WalkingBoutsRepository by inject()
  private val localDataSource: LocalDataSource by inject()
  private val remoteDataSource: RemoteDataSource by inject()
  private val permissionManager: PermissionsManager by inject()
  private val healthCheckScheduler: HealthCheckScheduler by inject()
  private val appForegroundTracker: AppForegroundTracker by inject()
  private val heartbeatManager: HeartbeatManager by inject()
  private val deviceInfoProvider: DeviceInfoProvider by inject()

  private var apiKey: String? = null
  private var appId: String? = null

  /**
   * Assigned only by configureSDK. setCustomNotification changes its monitoringNotificationConfig
   * in place, so later reads of this object see the new notification config.
   */
  private lateinit var configuration: OSTSdkConfiguration

  /**
   * Becomes true only after a successful authentication, once configureBackground and
   * configureSync have both returned. It gates registration in onPermissionGranted and
   * registerBackgroundMonitoring, and it is reset only at the end of the clean-up coroutine in
   * disconnect.
   */
  private var sdkInitialized = false
  @Volatile
  private var connectionResult: OSTInitResult? = null
  /**
   * Built once by createOrReturnMotionDataService and reused after that. motionServiceMutex makes
   * concurrent first callers share one instance.
   */
  private var motionDataService: OSTMotionDataService? = null
  private val motionServiceMutex = Mutex()

  /**
   * Configuration is applied synchronously before the network call, so the endpoint, logging, mock
   * IMU and install values are stored even if authentication fails. On success, background
   * monitoring and sync are configured and sdkInitialized is set. In every case the result is
   * stored in connectionResult and handed to the callback on Dispatchers.Main.immediate, so
   * isConnected matches the result from the moment the callback runs.
   */
  fun initialize(
    apiKey: String,
    appId: String,
    distinctId: String,
    identityVerification: String?,
    configuration: OSTSdkConfiguration,
    initializationCallback: ((OSTInitResult) -> Unit)? = null
  ) {
    this.apiKey = apiKey
    this.appId = appId
    preferenceManager.appId = appId
    preferenceManager.apiKey = apiKey
    // Must run before the coroutine below, because configureBackground and the incognito check
    // read the configuration field that this call assigns.
    configureSDK(configuration)
    logger.i(TAG, "initialize")
    appForegroundTracker.register()
    logger.i(TAG, "initialize", mapOf("appId" to appId, "distinctId" to distinctId, "hosting app" to context.applicationContext.packageName))
    networkScope.launch {
      // With an incognito profile no attributes are sent during authentication, although
      // configureSDK has already cached them locally.
      val userAttributes =
        if (configuration.incognitoUserProfile) null else configuration.userAttributes
      val result =
        authenticator.authenticate(distinctId, appId, apiKey, identityVerification, userAttributes)
      if (result is OSTInitResult.Success) {
        configureBackground()
        configureSync(configuration)
        // Set only after configureBackground and configureSync have returned, so code that finds
        // sdkInitialized true can rely on both having run.
        sdkInitialized = true
        logger.d(TAG, "Initialized SDK \n appID: $appId \n configuration: $configuration")
      } else {
        logger.w(TAG, "SDK initialization failed, skipping background and sync configuration")
      }
      // Ensure callback is delivered on main dispatcher
      withContext(Dispatchers.Main.immediate) {
        // Assigned on the main thread immediately before the callback, so isConnected inside the
        // callback already agrees with the result it receives.
        connectionResult = result
        initializationCallback?.invoke(result)
      }
    }
  }

  /**
   * Schedules all recurring jobs through SyncScheduler once authentication has succeeded.
   * Heartbeat, data sync and periodic pull are scheduled synchronously. The three pending-upload
   * jobs are each launched as their own coroutine on defaultScope, so this method can return
   * before they are scheduled, and they do not wait on one another.
   */
  private fun configureSync(configuration: OSTSdkConfiguration) {
    // store the sync configuration regardless of feature availability
    preferenceManager.syncConfigurations = configuration.syncConfigurations

    // Initialize WorkManager
    WorkManagerHelper.initialize(context.applicationContext, logger)
    syncScheduler.apply {
      logger.d(TAG, "Initialize sync scheduler")
      // Always schedule heartbeat sync regardless of feature availability
      scheduleHeartbeat()
      // Always schedule data sync regardless of feature availability
      scheduleSync(configuration.syncConfigurations)
      // Always schedule periodic pull regardless of feature availability
      schedulePeriodicPull()
      // Always schedule pending events sync regardless of feature availability
      defaultScope.launch { schedulePendingEventsSync() }
      // Always schedule error logs sync regardless of feature availability
      defaultScope.launch { schedulePendingErrorLogsSync() }
      // Always schedule debug logs sync regardless of feature availability
      defaultScope.launch { schedulePendingDebugLogsSync() }

      // When collectPedometer is set, the steps worker is requested here and also from
      // initializeStepsRepository, which configureBackground called earlier. That second request
      // happens only after the Recording API subscription reports success.
      if (configuration.collectPedometer) {
        defaultScope.launch { scheduleStepsSyncWorker(configuration.syncConfigurations) }
      }
    }
  }

  /**
   * Copies the monitoring flags into preferences, then registers the orchestrator only when the
   * feature is enabled and the user opted in earlier. The opt-in is persisted and set by
   * registerBackgroundMonitoring. Enhanced intensity maps to true in BackgroundOrchestratorConfig
   * and every other intensity maps to false. This method reads the configuration field, so
   * configureSDK must have run before it.
   */
  fun configureBackground() {
    preferenceManager.backgroundRecordingAllowed = configuration.enableMonitoringFeature
    preferenceManager.enhanceMonitoringIntensity =
      configuration.monitoringIntensity == OSTMonitoringIntensity.Enhanced

    if (
      configuration.enableMonitoringFeature && preferenceManager.optInBackgroundMonitoring
    ) {
      // register returns a Result that is only logged here. A failure stops neither the pedometer
      // setup below nor the configureSync call that follows in the initialize paths.
      val r =
        bgOrchestrator.register(
          BackgroundOrchestratorConfig(configuration.monitoringIntensity == OSTMonitoringIntensity.Enhanced),
        )
      logger.i(TAG, "configureBackground on init result: $r")
    }
    if (configuration.collectPedometer) {
      initializeStepsRepository(configuration.syncConfigurations)
    }
  }

  /**
   * Stores the configuration and copies it into PreferenceManager and the global notification
   * settings; both initialize paths call it before authentication. Three additionalConfigurations
   * keys are read: OSTEnv sets a custom base URL, Logging is a Boolean toggle and IMU is a
   * mock-IMU ordinal. Install-time values (first-seen time, installation UUID, package name, app
   * version) are written only when missing, so repeated initialization keeps the first ones.
   */
  private fun configureSDK(configuration: OSTSdkConfiguration) {
    this.configuration = configuration

    // configure environment
    val additionalConfigs = configuration.additionalConfigurations
    if (additionalConfigs?.containsKey("OSTEnv") == true) {
      val endpoint = additionalConfigs["OSTEnv"] as String
      preferenceManager.customEndPoint = endpoint
      // The endpoint is both persisted and applied to the remote data source at once, so the
      // override is in place before the authentication coroutine is launched.
      remoteDataSource.overrideBaseUrl(endpoint)
    } else {
      // Clear custom endpoint if not specified in new configuration
      preferenceManager.customEndPoint = null
    }

    // enable logging
    val enableLogging = additionalConfigs?.get("Logging") as? Boolean ?: false
    // A missing Logging key and a non-Boolean value both turn logging off, because the safe cast
    // yields null and the elvis operator falls back to false.
    preferenceManager.enableLogging = enableLogging

    preferenceManager.enableAnalytics = configuration.sendAnalyticsData

    // mockIMU is stored as an enum ordinal. If mockIMU is enabled without an IMU key, the value is
    // SUCCESSFUL; if it is disabled, the value is NONE. An IMU key therefore has an effect only
    // when mockIMU is true.
    if (configuration.mockIMU) {
      if (additionalConfigs?.containsKey("IMU") == true) {
        val imuOption = additionalConfigs["IMU"] as Int
        preferenceManager.mockIMU = imuOption
      } else {
        preferenceManager.mockIMU = OSTMockIMU.SUCCESSFUL.ordinal
      }
    } else {
      preferenceManager.mockIMU = OSTMockIMU.NONE.ordinal
    }

    // capture first-seen timestamp and installation uuid on first init
    if (preferenceManager.firstSeen == 0L) {
      // Zero means no timestamp was ever stored. Any non-zero value is kept, so this records the
      // time of the first initialization on this install.
      preferenceManager.firstSeen = System.currentTimeMillis()
    }
    if (preferenceManager.installationUUID.isBlank()) {
      preferenceManager.installationUUID = UUID.randomUUID().toString()
    }

    // capture consumer app package name and version
    if (preferenceManager.consumerPackageName.isNullOrBlank()) {
      preferenceManager.consumerPackageName = context.applicationContext.packageName
    }
    // capture consumer app version on first initialization only
    if (preferenceManager.appVersionCode == null || preferenceManager.appVersionName == null) {
      // A failure is logged and swallowed so configuration continues. If the code was saved but
      // reading the name threw, the name stays null; the guard checks both values, so the capture
      // is retried on the next initialization.
      try {
        preferenceManager.appVersionCode = deviceInfoProvider.getConsumerAppVersionCode(context)
        preferenceManager.appVersionName = deviceInfoProvider.getConsumerAppVersionName(context)
        logger.d(TAG, "Consumer app version captured: code=${preferenceManager.appVersionCode}, name=${preferenceManager.appVersionName}")
      } catch (e: Exception) {
        logger.w(TAG, "Failed to capture consumer app version: ${e.message}")
      }
    }

    // The retention period also decides which motion data service is built later: a value above
    // zero hours selects the stateless variant.
    preferenceManager.retentionPeriodHours = configuration.remoteDataRetentionPeriodHours
    preferenceManager.incognitoProfile = configuration.incognitoUserProfile
    preferenceManager.collectLocationData = configuration.recorderCollectGeoLocation
    preferenceManager.measurementsSystem = configuration.useImperialSystem?.name
    preferenceManager.collectStepsData = configuration.collectPedometer
    // Notification configs go into a global settings object as well as this configuration.
    // setCustomNotification later replaces the background monitoring one.
    OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig = configuration.monitoringNotificationConfig
    OSTNotificationSettings.inAppRecordingOSTNotificationConfig = configuration.recorderNotificationConfig
    configuration.userAttributes?.let { preferenceManager.cacheUserAttributes(it) }
    configuration.analyticsHandler?.let { analytics.setExternalAnalytics(it) }
    // Without a stored patient id, Datadog receives the literal "unknown" as the user id.
    val patientId = preferenceManager.patientId ?: "unknown"
    Datadog.setUserInfo(patientId, sdkCore = dataDogInstance(context))

    // Remote log sending follows the same sendAnalyticsData flag that enableAnalytics was set from
    // above.
    logger.setAllowSendLogs(configuration.sendAnalyticsData)

  }

  /**
   * Follows the same flow as initialize, with three differences. Authentication uses the distinct
   * id plus a token from the lambda instead of the app id and API key. No user attributes are
   * passed. The appId and apiKey fields are left untouched. The token lambda is invoked inside the
   * networkScope coroutine, not on the caller's thread.
   */
  fun initializeAsUser(
    distinctId: String,
    configuration: OSTSdkConfiguration,
    token: () -> String,
    initializationCallback: ((OSTInitResult) -> Unit)? = null
  ) {
    configureSDK(configuration)
    appForegroundTracker.register()
    logger.d(TAG, "initialize", mapOf("distinctId" to distinctId, "configuration" to configuration.toString(), "hosting app" to context.applicationContext.packageName))
    networkScope.launch {
      val result = authenticator.authenticateAsUser(distinctId, token())
      if (result is OSTInitResult.Success) {
        configureBackground()
        configureSync(configuration)
        sdkInitialized = true
        logger.d(TAG, "${preferenceManager.consumerPackageName}" + " initialized SDK as user \n configuration: $configuration")

      } else {
        logger.w(
          TAG,
          "SDK initialization as user failed, skipping background and sync configuration",
        )
      }
      // Ensure callback is delivered on main dispatcher
      withContext(Dispatchers.Main.immediate) {
        connectionResult = result
        initializationCallback?.invoke(result)
      }
    }
  }

  /**
   * Subscribes to the steps Recording API and schedules the steps sync worker only when the
   * subscription reports success. A failed subscription is only logged and schedules nothing.
   */
  private fun initializeStepsRepository(configuration: OSTSyncConfigurations) {
      StepsManager.subscribeToRecordingAPI(context, logger) { success ->
          if (success){
              logger.i(TAG, "Subscribe to steps api")
              syncScheduler.scheduleStepsSyncWorker(configuration)
          }
          else{
              logger.w(TAG, "Failed to subscribe to Recording API")
          }
      }
  }

  /**
   * Returns false before authentication finishes, after a failed authentication and immediately
   * after disconnect, because all three leave connectionResult null or non-Success.
   */
  override fun isConnected(): Boolean {
    return connectionResult is OSTInitResult.Success
  }

  /**
   * connectionResult is cleared synchronously, so isConnected turns false right away, while the
   * remote disconnect and local clean-up run later on defaultScope. A failing disconnect API call
   * is logged and does not stop clean-up. Alarms, background monitoring and scheduled work are
   * cancelled before preferences and stored data are wiped. KoinInstance.close runs last, after
   * every injected dependency used here has been touched.
   */
  override fun disconnect() {
    logger.i(TAG, "disconnecting SDK")
    connectionResult = null
    defaultScope.launch {
      // call disconnect API (non-blocking failure)
      try {
        authRepo.disconnect()
      } catch (e: Exception) {
        logger.w(TAG, "disconnect API call failed (non-blocking): ${e.message}")
      }
      // clean up
      healthCheckScheduler.cancelHealthCheckAlarm()
      bgOrchestrator.unregister()
      syncScheduler.cancelAll()
      preferenceManager.clearAll()
      motionMeasurementRepo.clear()
      bgRepo.clear()
      localDataSource.clearLocalStepData()
      appForegroundTracker.unregister()
      sdkInitialized = false
      KoinInstance.close()
    }
  }

  /**
   * Updates the user profile attributes on the backend. Same attributes provided during [initialize]
   *
   * @param userAttributes attributes for the user's profile
   */
  override fun updateUserAttributes(userAttributes: OSTUserAttributes) {
    logger.d(TAG, "updateUser: ${userAttributes.attributes}")
    // Attributes are cached locally even in incognito mode; only the backend update is skipped.
    // The update is launched on networkScope, and its outcome is not reported to the caller.
    preferenceManager.cacheUserAttributes(userAttributes)
    if (configuration.incognitoUserProfile) {
      logger.d(TAG, "skip updating user profile as incognito mode is enabled")
    } else {
      networkScope.launch {
        logger.d(TAG, "updateProfile: ${userAttributes.attributes}")
        authRepo.updateProfile(userAttributes)
      }
    }
  }

  /**
   * Check if background monitoring is currently active.
   *
   * This method returns the current state of background monitoring, indicating whether
   * the background monitoring service is running and actively collecting motion data.
   *
   * @return `true` if background monitoring is currently active, `false` otherwise
   */
  override fun isBackgroundMonitoringActive(): Boolean {
    // Reads the current value of the orchestrator's activated state without suspending. It can
    // therefore be called from any thread, including the main thread.
    return bgOrchestrator.activated.value
  }

  /**
   * Sets a custom notification configuration for background monitoring.
   *
   * Use OSTCustomNotificationConfig for a custom notification with your host app's name,
   * steps goal and icon.
   *
   * Use OSTDefaultNotificationConfig for quick setup with a monitoring icon.
   *
   * Use OSTNativeNotificationConfig to configure the notification with your own icon.
   *
   * Important Notes:
   * - The configuration is persisted in the preferences
   * - Calling this method again with a different config or null will replace the current configuration.
   * - If background monitoring service is running, a notification refresh is requested
   * - Pass null to reset to the default notification behavior
   *
   * @param notificationConfig Configuration for displaying the background monitoring
   * notification, or null to reset to default behavior.
   */
  override fun setCustomNotification(notificationConfig: OSTNotificationConfig?) {
    // Set the notification config
    OSTNotificationSettings.backgroundMonitoringOSTNotificationConfig = notificationConfig

    // update config
    configuration.monitoringNotificationConfig = notificationConfig

    // persist updated notification config
    when (notificationConfig) {
      is OSTCustomNotificationConfig -> {
        // Only the fields a config type carries are written. Switching from custom to default or
        // native keeps the earlier app name and steps goal in preferences; only the null branch
        // clears them.
        preferenceManager.notificationConfigType = "custom"
        preferenceManager.notificationAppName = notificationConfig.appName
        preferenceManager.notificationStepsGoal = notificationConfig.stepsGoal
        preferenceManager.notificationIcon = notificationConfig.icon
      }

      is OSTDefaultNotificationConfig -> {
        preferenceManager.notificationConfigType = "default"
        preferenceManager.notificationIcon = notificationConfig.icon
      }

      is OSTNativeNotificationConfig -> {
        preferenceManager.notificationConfigType = "native"
        preferenceManager.notificationIcon = notificationConfig.icon
      }

      // Null is the only branch that also clears the walk score and resets its timestamp to 0.
      null -> {
        preferenceManager.notificationConfigType = null
        preferenceManager.notificationAppName = null
        preferenceManager.notificationStepsGoal = null
        preferenceManager.notificationIcon = null
        preferenceManager.notificationWalkScore = null
        preferenceManager.notificationWalkScoreTimestamp = 0L
      }
    }

    // Update the notification if the service is running
    val success = BackgroundOrchestratorService.updateNotification(context)
    // A false result is treated as the service not running. The config stored above is then what
    // applies when the service starts.
    if (success) {
      logger.d(TAG, "Custom notification config updated, notification refresh requested")
    } else {
      logger.d(
        TAG,
        "Custom notification config updated, service not running - will apply when service starts",
      )
    }
  }

  /**
   * Debug method to trigger a background recording.
   */
  override fun testBackgroundRecording() {
    logger.i(TAG, "testBackgroundRecording")
    // Starts a recording immediately on defaultScope. Nothing here checks registration, opt-in or
    // whether the SDK is initialized.
    defaultScope.launch { bgOrchestrator.startRecording() }
  }

  /**
   * Debug method to record an in-app walk that stops after [timeoutMillis].
   */
  override fun testInAppWalk(timeoutMillis: Long) {
    logger.i(TAG, "testInAppWalk")
    // Uses a fresh recorder wrapper from getRecordingService and passes the timeout as the walk
    // duration in milliseconds.
    defaultScope.launch { getRecordingService().start(OSTActivityType.WALK, duration = timeoutMillis) }
  }

  /**
   * Access the simple interface to all recording capabilities provides a simpler interface,
   * simplifying recording capabilities to only [startRecording][SimpleRecorderImpl.start] and
   * [stopRecording()][SimpleRecorderImpl.stop]
   *
   * @return An interface over all recording capabilities
   */
  override fun getRecordingService(): SimpleRecorderImpl {
    // Builds a new wrapper on every call. All wrappers share the same injected recorder,
    // repository and preferences, so they act on the same underlying state even though the
    // instances differ.
    return SimpleRecorderImpl(recorder, motionMeasurementRepo, preferenceManager, logger)
  }

  /**
   * Reads the collected data, allowing users to set a range of data to filter through. If there is
   * not a request then this will return all the collected data
   *
   * @param request: An optional request data class a filter for the collected data by dates
   * @return a list of [OSTMotionMeasurement]
   */
  override suspend fun readMotionMeasurements(
    request: TimeRangedDataRequest?,
  ): List<OSTMotionMeasurement>? {
    return motionMeasurementRepo.getMotionMeasurements(request)
  }

  /**
   * Reads the background records aggregated over a range of time
   * @param request An optional request with the time range and the aggregation to apply
   * @return a list of [OSTAggregatedBackgroundRecord]
   */
  override suspend fun aggregateBackgroundRecords(
    request: AggregatedTimedDataRequest?,
  ): List<OSTAggregatedBackgroundRecord>? {
    return bgRepo.aggregatedBackgroundRecords(request = request)
  }

  override suspend fun rawBackgroundRecords(): List<OSTBackgroundRecord>? {
    return bgRepo.backgroundRecords()
  }

  override suspend fun dailyBackgroundMeasurements(): List<OSTDailyBackgroundMeasurement>? {
    return bgRepo.dailyBackgroundMeasurements()
  }

  /**
   * The first call suspends while the service is created and initialized. Later calls return the
   * cached instance.
   */
  override suspend fun getMotionDataService(): OSTMotionDataService? {
    return createOrReturnMotionDataService()
  }

  /**
   * Returns the shared injected repository itself, so callers act on the same instance this class
   * uses during sync.
   */
  override fun getWalkingBoutsService(): WalkingBoutsRepository {
    return walkingBoutsRepository
  }

  override suspend fun readSingleMotionMeasurement(uuid: String): OSTMotionMeasurement? {
    return motionMeasurementRepo.getMotionMeasurementById(uuid)
  }

  override suspend fun updateMotionMeasurement(uuid: String, userInputMetaData: OSTUserInputMetaData) {
    motionMeasurementRepo.updateMotionMeasurement(uuid, userInputMetaData)
  }

  override suspend fun updateSixMinuteWalkCourseLength(uuid: String, requestBody: OSTWalkCourseLength) {
    motionMeasurementRepo.updateSixMinuteWalkCourseLength(uuid, requestBody)
  }

  /**
   * Deletion runs on networkScope and this method returns at once; the caller gets no result or
   * error from the repository.
   */
  override fun deleteMotionMeasurement(uuid: String) {
    networkScope.launch {
      motionMeasurementRepo.deleteMotionMeasurement(uuid)
    }
  }

  /**
   * Overrides the value written by configureSDK, but only until the next initialization recomputes
   * it from the configuration.
   */
  override fun setMockIMU(imu: OSTMockIMU) {
    preferenceManager.mockIMU = imu.ordinal
  }

  /**
   * Emits a first snapshot built from the orchestrator, preferences and stored records. After that
   * it emits one updated snapshot per event from three merged sources. Activation changes refresh
   * activated and hasPermissions, preference updates refresh the three timestamps, and new samples
   * refresh only the last-sample time. The flow is cold, so each collector re-reads everything and
   * keeps its own copy; all of it runs on Dispatchers.IO through flowOn.
   */
  override fun backgroundMonitoringStats(): Flow<OSTBackgroundMonitoringStats> = flow {
    val bgIsActivatedUpdates = bgOrchestrator.activated
    val bgIsActivated = bgIsActivatedUpdates.value
    lateinit var currentBackgroundMonitoringStats: OSTBackgroundMonitoringStats

    // start by sending the current stats to UI
    val bgHasPermissions = bgOrchestrator.enoughPermissions()
    val bgLastSampleCollected = preferenceManager.lastBgSampleCollected
    val bgLastUploadSync = preferenceManager.lastBgUploadSync
    val bgLastResultsSync = preferenceManager.lastBgResultSync

    currentBackgroundMonitoringStats =
      OSTBackgroundMonitoringStats(
        activated = bgIsActivated,
        hasPermissions = bgHasPermissions,
        hasPendingData = false,
        lastSampleCollected = bgLastSampleCollected,
        lastUploadSync = bgLastUploadSync,
        lastResultSync = bgLastResultsSync,
        lastAnalyzedRecord = 0,
      )

    val records = bgRepo.backgroundRecords()
    // The newest record timestamp becomes lastAnalyzedRecord. For example, records at 100 and 250
    // give 250. With no records, maxOfOrNull yields null and the initial 0 is kept.
    val lastRecord = records.maxOfOrNull { it.timestamp }
    currentBackgroundMonitoringStats =
      currentBackgroundMonitoringStats.copy(
        lastAnalyzedRecord = lastRecord ?: currentBackgroundMonitoringStats.lastAnalyzedRecord,
      )

    emit(currentBackgroundMonitoringStats)

    // build the flows to listen into, each tagged with its key
    val bgActivationKey = "activated"
    // Each source is paired with a string key so that the single collector can tell them apart
    // after merge. The merged values lose their types, which is why the activation branch casts to
    // Boolean.
    val bgActivationFlow = bgIsActivatedUpdates.map { bgActivationKey to it }

    val preferenceUpdatesKey = "updates"
    val preferenceUpdates = preferenceManager.updates.map { preferenceUpdatesKey to it }

    val bgSamplesKey = "samples"
    val bgSamplesFlow = bgRepo.getSamplesFlow().map { bgSamplesKey to it }

    merge(bgActivationFlow, preferenceUpdates, bgSamplesFlow)
      .collect { (key, value) ->
        currentBackgroundMonitoringStats =
          when (key) {
            // Permissions are re-checked only when activation changes. This branch is the only
            // place that refreshes hasPermissions after the first emission.
            bgActivationKey ->
              currentBackgroundMonitoringStats.copy(
                hasPermissions = bgOrchestrator.enoughPermissions(),
                activated = value as Boolean,
              )

            preferenceUpdatesKey ->
              currentBackgroundMonitoringStats.copy(
                lastSampleCollected = preferenceManager.lastBgSampleCollected,
                lastUploadSync = preferenceManager.lastBgUploadSync,
                lastResultSync = preferenceManager.lastBgResultSync,
              )

            // Only the sample timestamp is re-read from preferences; the emitted sample value
            // itself is ignored.
            bgSamplesKey ->
              currentBackgroundMonitoringStats.copy(
                lastSampleCollected = preferenceManager.lastBgSampleCollected,
              )

            else -> currentBackgroundMonitoringStats
          }
        emit(currentBackgroundMonitoringStats)
      }
  }.flowOn(Dispatchers.IO)

  override fun setMeasurementUnits(units: OSTMeasurementSystem) {
    // Stored as the enum name, the same form configureSDK writes from useImperialSystem.
    preferenceManager.measurementsSystem = units.name
  }

  /**
   * An empty token is normalized to null, so clearing the token twice counts as unchanged the
   * second time. The preference is written before the update is launched, and an unchanged token
   * sends nothing.
   */
  override fun setDeviceToken(token: String) {
    // Only process if token has changed
    val normalizedToken = token.ifEmpty { null }
    if (normalizedToken != preferenceManager.firebaseToken) {
      preferenceManager.firebaseToken = normalizedToken
      networkScope.launch {
        // Falls back to "N/A" when configureSDK could not capture the app version.
        val appVersionCode = preferenceManager.appVersionCode ?: "N/A"
        val appVersionName = preferenceManager.appVersionName ?: "N/A"
        authRepo.updateDeviceInfo(
          mapOf(
            "app_version_code" to appVersionCode,
            "app_version_name" to appVersionName,
          ),
        )
      }
      logger.i(TAG, "Device token changed, updating device info")
    } else {
      logger.i(TAG, "Device token unchanged, skipping update")
    }
  }

  /**
   * Only payloads carrying an onestep key trigger a heartbeat; all others return right after the
   * log line. The try block covers only the synchronous part, so an exception thrown inside the
   * launched heartbeat is not caught here.
   */
  override fun handlePushNotification(data: Map<String, String>) {
    try {
      logger.i(TAG, "Push notification received for OneStep SDK data: $data")
      // Only process if this is a OneStep notification
      if (!data.containsKey("onestep")) return

      // Send heartbeat
      networkScope.launch {
        heartbeatManager.sendHeartbeat(HeartbeatOrigin.PUSH_NOTIFICATION)
      }
    } catch (e: Exception) {
      logger.w(TAG, "Error handling push notification: ${e.message}")
    }
  }

  /**
   * Steps handling runs only for a granted ACTIVITY_RECOGNITION permission while step collection
   * is stored as enabled. Unlike initializeStepsRepository, this callback schedules the steps
   * worker whether or not the subscription succeeded, using the persisted sync configurations.
   */
  override fun onPermissionGranted(permission: String, granted: Boolean) {
    // only if ACTIVITY_RECOGNITION permission is granted
    if (permission == "android.permission.ACTIVITY_RECOGNITION" && granted) {
      logger.i(TAG, "ACTIVITY_RECOGNITION permission granted")
      if (preferenceManager.collectStepsData) {
        StepsManager.subscribeToRecordingAPI(context, logger) { success ->
          logger.i(
            TAG,
            "subscribe to steps api on permission granted: success: $success"
          )
          // schedule the sync worker to collect steps
          syncScheduler.scheduleStepsSyncWorker(preferenceManager.syncConfigurations)
        }
      }
    }
    // Registration is attempted on any permission callback once the SDK is initialized, the
    // feature is enabled and the user opted in. Intensity comes from the persisted preference, not
    // from configuration.
    if (sdkInitialized && configuration.enableMonitoringFeature && preferenceManager.optInBackgroundMonitoring) {
      // A failed registration is logged and not rethrown, so the host app's permission callback is
      // unaffected.
      bgOrchestrator
        .register(
          BackgroundOrchestratorConfig(
            preferenceManager.enhanceMonitoringIntensity
          )
        )
        .onSuccess { logger.i(TAG, "Background orchestrator registered") }
        .onFailure {
          logger.w(TAG, "Failed to register background orchestrator: ${it.message}")
        }
    }
  }

  /**
   * Runs the sync steps one after another on networkScope: config refresh, then walk data,
   * background uploads and daily measurements, analyzed results, a heartbeat, and finally daily
   * and manual step updates. All steps share one try block, so the first exception skips every
   * later step. The error is logged with logger.e and is not reported to the caller.
   */
  override fun sync() {
    logger.i(TAG, "Sync started")
    networkScope.launch {
      try {
        configRepo.refresh("refresh on custom sync")
        motionMeasurementRepo.sync()
        logger.i(TAG, "Walk sync completed")

        bgRepo.syncCollectedData()
        logger.i(TAG, "BG data sync completed")

        bgRepo.syncDailyBackgroundMeasurements()
        logger.i(TAG, "BG daily data sync completed")

        bgRepo.getAnalyzedResults()
        logger.i(TAG, "BG results sync completed")

        bgRepo.syncDailyBackgroundMeasurements()
        logger.i(TAG, "Daily background measurements sync completed")
        heartbeatManager.sendHeartbeat(HeartbeatOrigin.USER_ACTION)

        StepsManager.updateDailySteps(
          walkingBoutsRepository,
          remoteDataSource, preferenceManager, logger
        )
        StepsManager.manualUpdate(context, localDataSource, remoteDataSource, preferenceManager, logger)

        logger.i(TAG, "All sync operations completed successfully")
      } catch (e: Exception) {
        logger.e(TAG, "Error during sync operations", e)
      }
    }
  }

  /**
   * Manually enables and starts background monitoring.
   *
   * This method registers the background monitoring service and enables background monitoring.
   *
   * @return the result of the registration
   */
  override fun registerBackgroundMonitoring(): OSTBackgroundRegistrationResult {
    // 1. check feature flag
    if (!configuration.enableMonitoringFeature) {
      // When the feature is disabled the method returns before anything is persisted, including
      // the opt-in.
      return OSTBackgroundRegistrationResult.featureNotEnabled()
        .also { logger.i(TAG, "${it.message} background recording not activated") }
    }

    // 2. opt-in
    preferenceManager.optInBackgroundMonitoring = true

    // 3. check permissions
    if (!permissionManager.checkPermissions("android.permission.ACTIVITY_RECOGNITION")) {
      // The opt-in is already stored when this returns. A later grant reaching
      // onPermissionGranted, or a successful initialization through configureBackground, can
      // therefore register without another call to this method.
      return OSTBackgroundRegistrationResult.noPermission()
        .also { logger.i(TAG, "${it.message} background recording not activated") }
    }

    if (!sdkInitialized) {
      // Returned with the opt-in stored. Once authentication succeeds, configureBackground
      // registers using that opt-in.
      return OSTBackgroundRegistrationResult.sdkNotInitialized().also {
        logger.e(
          TAG,
          "SDK not initialized cannot enable background monitoring, have you called initialize()?",
          IllegalStateException("SDK not initialized"),
        )
      }
    }

    // 4. register
    preferenceManager.optInBackgroundMonitoring = true
    // Intensity is taken from the in-memory configuration here, while onPermissionGranted reads
    // the persisted preference. configureBackground sets both from the same configuration.
    val r =
      bgOrchestrator.register(
        BackgroundOrchestratorConfig(configuration.monitoringIntensity == OSTMonitoringIntensity.Enhanced)
      )
    // Folds the orchestrator's Result into the public result type. Both outcomes send the same
    // analytics event, with a success flag and the app version fields.
    return r
      .fold(
        {
          logger.i(TAG, "background registration success: $r")
          val appVersionName = preferenceManager.appVersionName ?: "N/A"
          val appVersionCode = preferenceManager.appVersionCode ?: "N/A"
          analytics.trackEvent(
            "activate_background_monitoring",
            mapOf(
              "success" to true,
              "app_version_name" to appVersionName,
              "app_version_code" to appVersionCode
            )
          )
          OSTBackgroundRegistrationResult.success()
        },
        {
          logger.w(TAG, "background registration fail: $r")
          val appVersionName = preferenceManager.appVersionName ?: "N/A"
          val appVersionCode = preferenceManager.appVersionCode ?: "N/A"
          analytics.trackEvent(
            "activate_background_monitoring",
            mapOf(
              "success" to false,
              "app_version_name" to appVersionName,
              "app_version_code" to appVersionCode
            )
          )
          OSTBackgroundRegistrationResult.noPermission()
        },
      )
  }

  /**
   * Deactivates the background monitoring service.
   *
   * This method stops the running background monitoring service and
   * disables all background monitoring functionality.
   */
  override fun unregisterBackgroundMonitoring() {
    // Returning early here skips unregistering, but the persisted opt-in is still cleared, so an
    // opt-in made while monitoring was inactive does not apply on the next initialization.
    if (!bgOrchestrator.activated.value) {
      preferenceManager.optInBackgroundMonitoring = false
      logger.i(TAG, "Background monitoring already deactivated")
      return
    }
    // The opt-in is cleared only after unregistering and sending the analytics event, so on this
    // path both the service and the persisted opt-in end up off.
    bgOrchestrator.unregister()
    val appVersionName = preferenceManager.appVersionName ?: "N/A"
    val appVersionCode = preferenceManager.appVersionCode ?: "N/A"
    analytics.trackEvent(
      "deactivate_background_monitoring",
      mapOf(
        "app_version_name" to appVersionName,
        "app_version_code" to appVersionCode
      )
    )
    // clear opt-in
    preferenceManager.optInBackgroundMonitoring = false
  }

  /**
   * Uses double-checked creation. The unlocked read returns a ready instance without suspending,
   * and the read under the mutex stops a caller that waited on the lock from building a second
   * service. The field is assigned only after initialize completes, so no caller receives a
   * service that is still initializing.
   */
  private suspend fun createOrReturnMotionDataService(): OSTMotionDataService {
    // Check if already initialized without acquiring mutex
    motionDataService?.let { return it }

    // Acquire mutex for initialization
    return motionServiceMutex.withLock {
      // Double-check after acquiring mutex
      motionDataService?.let { return@withLock it }

      // Create and initialize a new motion data service based on configuration
      val service: MotionDataServiceImpl =
        if (configuration.remoteDataRetentionPeriodHours > 0) {
          // The variant is chosen once, from the retention period in force at first use. A later
          // configuration with a different retention period still receives the cached service.
          StatelessMotionDataService(
            motionRepository = normsRepo,
            motionMeasurementRepository = motionMeasurementRepo,
            bgRepository = bgRepo,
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
        }

      // Initialize the service and wait for completion
      service.initialize()
      motionDataService = service
      return@withLock service
    }
  }

  companion object {
    /**
     * simpleName is nullable in Kotlin reflection, hence the fixed fallback string.
     */
    private val TAG = OneStepCoreSdk::class.simpleName ?: "OneStepCoreSdk"
  }
}
