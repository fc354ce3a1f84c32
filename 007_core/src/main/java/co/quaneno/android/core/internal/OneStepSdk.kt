/*
 * Implements the SDK core. initialize starts the Koin container, seeds stored preferences,
 * identifies the user to analytics, sets up background monitoring, the pedometer, WorkManager and
 * sync scheduling, and sends a keep-alive at most once per four hours. The other methods hand work
 * to lazily injected repositories and managers, launching network calls on networkScope and test
 * runs on appScope. Because every dependency is injected lazily and appId is lateinit, initialize
 * must run before any other member is used. collectionDataFlow emits a snapshot first, then a
 * rebuilt one whenever preferences, samples or intervals change.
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
import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import co.quaneno.android.core.internal.di.appModule
import co.quaneno.android.core.internal.di.coroutineModule
import co.quaneno.android.core.internal.di.databaseModule
import co.quaneno.android.core.internal.di.networkModule
import co.quaneno.android.core.internal.di.repositoryModule
import co.quaneno.android.core.internal.di.syncModule
import co.quaneno.android.core.internal.logging.initDataDog
import co.quaneno.android.core.internal.monitoring.BackgroundManager
import co.quaneno.android.core.internal.recorder.RecordingService
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.recorder.SimpleRecordingServiceImpl
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.WorkManagerHelper
import com.datadog.android.Datadog
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named

/**
 * As a KoinComponent, the by inject() fields below resolve from the global Koin context that
 * initialize starts.
 */
internal class OneStepSdk(context: Context) : SdkCore, KoinComponent {

	/**
	 * Keeps only the application context, so a shorter-lived context passed in is not retained by
	 * the SDK.
	 */
	internal val context: Context = context.applicationContext

	/**
	 * Set in initialize; reading either field before that throws
	 * UninitializedPropertyAccessException, and setUserId reads appId.
	 */
	private lateinit var apiKey: String
	private lateinit var appId: String

	/**
	 * Each by inject() delegate resolves on first access, and initialize first touches them after
	 * startKoin; any earlier access would find no Koin context.
	 */
	private val authRepo: AuthRepository by inject()
	private val configRepo: ConfigRepository by inject()
	private val recordingServiceImpl: RecordingService by inject()
	internal val preferenceManager: PreferenceManager by inject()
	private val walkRepo: WalkRepository by inject()
	private val logger: LogHandler by inject()
	private val analytics: AnalyticsHandler by inject()
	private val bgRepo: BgRepository by inject()
	private val bgManager: BackgroundManager by inject()

	private val syncScheduler: SyncScheduler by inject()
	private val pedometerRepository: PedometerRepository by inject()
	/**
	 * The named qualifiers choose between the CoroutineScope bindings: network calls go to
	 * networkScope, test runs to appScope.
	 */
	private val networkScope: CoroutineScope by inject(named("networkScope"))
	private val defaultScope: CoroutineScope by inject(named("appScope"))

	override fun initialize(apiKey: String, appId: String, configuration: SdkConfiguration) {
		this.apiKey = apiKey
		this.appId = appId

		// startKoin throws if a global Koin context already exists, so initialize is meant to run
		// once per process.
		startKoin {
			androidContext(context.applicationContext)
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

		preferenceManager.mockIMU = configuration.mockIMU

		// A null retentionDays is stored as 0.
		preferenceManager.retentionExpirationByDays = configuration.retentionDays ?: 0

		// A firstSeen of 0 means it was never set; it is stamped once, and later runs keep it so
		// hours_since_installation keeps growing.
		if (preferenceManager.firstSeen == 0L) {
			preferenceManager.firstSeen = System.currentTimeMillis()
		}

		// The installation UUID is created once and reused on every later start.
		if (preferenceManager.installationUUID.isNullOrBlank()) {
			preferenceManager.installationUUID = UUID.randomUUID().toString()
		}

		logger.setDebugLog(configuration.debugLog)
		// Falls back to "unknown" while no user UUID is stored yet.
		initDataDog(context, preferenceManager.userUuid ?: "unknown")


		// Analytics identification happens here only when a user is already authenticated;
		// otherwise setUserId does it after auth. Hours are truncated by integer division, so
		// 9,000,000 ms gives 2, not 2.5.
		authRepo.getAuthenticatedUserUUID()?.let { userUuid ->
			analytics.identifyUser(userUuid)

			analytics.setSuperProperties(
				mapOf(
					"onestep_sdk_version_name" to "0.3.5-core",
					"onestep_sdk_version_code" to 305,
					"installation_uuid" to preferenceManager.installationUUID,
					"agent_uuid" to (authRepo.getAuthenticatedDeviceUUID() ?: ""),
					"hours_since_installation" to ((System.currentTimeMillis() - preferenceManager.firstSeen) / 1000 / 60 / 60)
				)
			)
		}


		// The enhanced and data-saver flags come from the currently stored remote config and are
		// passed to configure before the triggers start.
		if (configuration.backgroundMonitoring) {
			bgManager.configure(
				configRepo.config().featureMap.bgEnhancedMode,
				configRepo.config().featureMap.bgDataSaver
			)
			bgManager.initTriggers()
		} else {
			logger.d(TAG, "Background monitoring disabled")
		}

		if (configuration.collectPedometer) {
			pedometerRepository.register()
		} else {
			logger.d(TAG, "Pedometer collection disabled")
		}
		WorkManagerHelper.initialize(context.applicationContext, logger)


		logger.i(TAG, "Initialize sync scheduler")
		// Sync work is scheduled from the caller's configurations, followed by the periodic pull.
		syncScheduler.scheduleSync(configuration.syncConfigurations)
		syncScheduler.schedulePeriodicPull()

		// 4 * 60 * 60 * 1000 = 14,400,000 ms, which fits in an Int. The timestamp is written only
		// after sending, so further initializations within four hours skip the signal.
		val fourHoursMillis = 4 * 60 * 60 * 1000
		if (System.currentTimeMillis() - preferenceManager.lastKeepAlive >= fourHoursMillis) {
			sendKeepAliveSignal()
			preferenceManager.lastKeepAlive = System.currentTimeMillis()
		}

		logger.d(TAG, "initialized: $appId, $configuration")

	}

	private fun sendKeepAliveSignal() {


		analytics.trackEvent("sdk_keep_alive", emptyMap())
	}

	/**
	 * Three cases: an unregistered device authenticates and then identifies analytics; a device
	 * registered to another customer user id re-authenticates and refreshes config without
	 * re-identifying; a matching user does nothing.
	 */
	override fun setUserId(userId: String, apiKey: String, identityVerification: String?) {

		Datadog.setUserInfo(id = userId)
		if (!authRepo.isRegistered()) {
			logger.i(TAG, "Device not registered")
			// The launch is asynchronous, so setUserId returns before auth finishes.
			networkScope.launch {
				authRepo.auth(appId, userId, apiKey, identityVerification)
				configRepo.refresh()
				// The user UUID is read after auth and config refresh, so it reflects the newly
				// authenticated user.
				authRepo.getAuthenticatedUserUUID()?.let { userUuid ->
					analytics.identifyUser(userUuid)

					analytics.setSuperProperties(
						mapOf(
							"onestep_sdk_version_name" to "0.3.5-core",
							"onestep_sdk_version_code" to 305,
							"installation_uuid" to preferenceManager.installationUUID,
							"agent_uuid" to (authRepo.getAuthenticatedDeviceUUID()
								?: ""),
							"hours_since_installation" to ((System.currentTimeMillis() - preferenceManager.firstSeen) / 1000 / 60 / 60)
						)
					)

					analytics.setUserProperties(
						mapOf(
							"SDK Version Code" to 305,
							"SDK App ID" to appId,
							"Customer Distinct ID" to (authRepo.getAuthenticatedCustomerUserId()
								?: "N/A"),
							"OneStep Patient UUID" to (authRepo.getAuthenticatedUserUUID()
								?: "N/A")
						)
					)
				}
			}
		} else if (authRepo.getAuthenticatedCustomerUserId() != userId) {
			logger.i(TAG, "Device registered with different user")
			networkScope.launch {
				authRepo.auth(appId, userId, apiKey, identityVerification)
				configRepo.refresh()
			}
		} else {
			logger.d(TAG, "Device already registered")
		}

	}

	override fun updateUserAttributes(userAttributes: UserAttributes) {
		logger.d(TAG, "updateUser: ${userAttributes.attributes}")

		// If the device is not registered, this waits once for a fixed 2 s and then calls
		// updateProfile whether or not registration has finished.
		networkScope.launch {
			if (!authRepo.isRegistered()) {
				logger.d(TAG, "Device not registered, wait few seconds")
				delay(2000)
			}
			authRepo.updateProfile(userAttributes)
		}
	}

	override fun testBackgroundRecording(trigger: BackgroundManager.Companion.Trigger) {
		logger.i(TAG, "customBgTrigger: $trigger")

		// blockingHandleTrigger suspends inside appScope, so the caller returns immediately.
		defaultScope.launch {
			bgManager.blockingHandleTrigger(trigger)
		}
	}

	override fun testInAppWalk(timeoutSeconds: Int) {
		logger.i(TAG, "shortInappWalk")

		defaultScope.launch {
			// The session records with mock data, and its uuid is the key used to upload and
			// analyze the sample.
			val rc = RecordingSession(
				useMock = true
			)

			recordingServiceImpl.initialize()
			// The timeout is converted to milliseconds, so 30 seconds becomes 30,000 ms.
			recordingServiceImpl.blockingRun(rc, 1000L * timeoutSeconds)


			val result = walkRepo.uploadSample(rc.uuid)
			// Only a successful upload triggers analysis. Failure logs its throwable, and every
			// other result wraps its error text in a new Exception for the logger.
			when (result) {
				is UploadResult.Success -> {
					logger.i(TAG, "Sample uploaded")
					walkRepo.analyzeSample(rc.uuid)
				}

				is UploadResult.Failure -> logger.e(
					TAG,
					"Error uploading sample",
					result.throwable
				)

				is UploadResult.RateLimit,
				is UploadResult.OneStepApiError,
				is UploadResult.OneStepApi409,
				is UploadResult.CorruptedPerception,
				is UploadResult.AwsNetworkError,
				is UploadResult.Aws503,
				is UploadResult.Aws400,
				is UploadResult.ClientNetworkUnavailable,
				is UploadResult.ServerNetworkUnavailable,
				is UploadResult.FileTooBig,
				is UploadResult.FileNotFound -> {
					val message = "Error uploading sample ${result.error}"
					logger.e(TAG, message, Exception(message))
				}
			}

		}
	}

	override suspend fun inAppWalkFlow(): Flow<List<Walk>> {
		return walkRepo.getWalks()
	}

	override suspend fun aggregatedBackgroundIntervalsFlow(queryParams: BgDataQueryParams): Flow<List<AggregatedBackgroundActivity>> {
		return bgRepo.aggregatedBackgroundIntervalsFlow(queryParams)
	}

	override suspend fun rawBgSamples(): Flow<List<BgSample>> {
		return bgRepo.getSamplesFlow()
	}

	override suspend fun rawBackgroundIntervalsFlow(): Flow<List<BackgroundInterval>> {
		return bgRepo.backgroundIntervalsFlow()
	}


	/**
	 * Each call builds a new wrapper around the shared recording service, walk repository and
	 * logger.
	 */
	override fun getRecordingService(): SimpleRecordingService {

		return SimpleRecordingServiceImpl(recordingServiceImpl, walkRepo, logger)
	}

	override suspend fun collectionDataFlow(): Flow<CollectionData> {

		// flowOn(Dispatchers.IO) moves the preference and manager reads inside this builder off
		// the collector's thread.
		return flow {

			// The snapshot is emitted before combining because combine produces nothing until each
			// of the three sources has emitted at least once. nextBgWalkInSeconds is always 0 and
			// collectingBgData is always false.
			var cd = CollectionData(
				lastInAppWalk = preferenceManager.lastInAppWalk,
				nextBgWalkInSeconds = 0,
				backgroundMonitoring = bgManager.isActivated(),
				hasFullPermission = bgManager.enoughPermissions(),
				lastBgSampleCollected = preferenceManager.lastBgSampleCollected,
				collectingBgData = false,
				lastBgUploadSync = preferenceManager.lastBgUploadSync,
				lastBgResultSync = preferenceManager.lastBgResultSync
			)
			emit(cd)

			// Rebuild the collection state whenever preferences, samples or intervals change
			combine(
				preferenceManager.getUpdates(),
				bgRepo.getSamplesFlow(),
				bgRepo.backgroundIntervalsFlow()
			) { _, _, _ ->
				cd = CollectionData(
					lastInAppWalk = preferenceManager.lastInAppWalk,
					nextBgWalkInSeconds = 0,
					backgroundMonitoring = bgManager.isActivated(),
					hasFullPermission = bgManager.enoughPermissions(),
					lastBgSampleCollected = preferenceManager.lastBgSampleCollected,
					collectingBgData = false,
					lastBgUploadSync = preferenceManager.lastBgUploadSync,
					lastBgResultSync = preferenceManager.lastBgResultSync
				)
				// The upstream values are ignored; each change only signals that the state should
				// be read again from preferences and bgManager.
				cd
			}.collect { emit(it) }

		}.flowOn(Dispatchers.IO)
	}

	/**
	 * The steps run in order: walks, then collected background data, then analyzed results. An
	 * exception stops the remaining steps and is logged, not rethrown.
	 */
	override fun sync() {
		logger.i(TAG, "Sync started")
		networkScope.launch {
			try {

				walkRepo.sync()
				logger.i(TAG, "Walk sync completed")


				bgRepo.syncCollectedData()
				logger.i(TAG, "BG data sync completed")


				bgRepo.syncAnalyzedResults()
				logger.i(TAG, "BG results sync completed")

				logger.i(TAG, "All sync operations completed successfully")
			} catch (e: Exception) {
				logger.e(TAG, "Error during sync operations", e)
			}
		}
	}

	override fun getManifestPermissionsWithStatus(context: Context): Map<String, Boolean> {
		// Reads the permissions declared in the given context's own package manifest.
		val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
		// A package that requests no permissions yields an empty map.
		val permissions = packageInfo.requestedPermissions ?: return emptyMap()

		// Each permission maps to true only if it is currently granted at runtime.
		return permissions.associateWith { permission ->
			ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
		}
	}

	override suspend fun diagnostic(): Map<String, Any> {
		val diagnosticsData = mutableMapOf<String, Any>()

		diagnosticsData["SDK Version"] = "0.3.5-core"
		diagnosticsData["SDK Version Code"] = 305
		// "N/A" is used when no customer user id is stored.
		diagnosticsData["User ID"] = authRepo.getAuthenticatedCustomerUserId() ?: "N/A"
		diagnosticsData["Config"] = configRepo.config().toString()

		return diagnosticsData
	}

	override fun setMockIMU(mockIMU: Boolean) {
		preferenceManager.mockIMU = mockIMU
	}

	override fun activateBackgroundMonitoring() {
		// Unlike initialize, this starts the triggers without calling bgManager.configure first.
		bgManager.initTriggers()
	}

	companion object {
		private const val TAG = "OnestepSdk"
	}
}
