/*
 * Declares the Koin modules that wire the SDK's components: coroutine scopes, device services, the
 * Room database, two Ktor HTTP clients, data sources and repositories, and the sync scheduler.
 * Almost every definition is a `single`, built on its first lookup and then reused. Definitions
 * reach across modules (Recorder needs MotionMeasurementRepository from repositoryModule, and
 * HealthCheckManager needs SyncScheduler from syncModule), so all of these modules must be loaded
 * together, or the first lookup fails. Remote data sources get the client named "oneStepClient"
 * and, for uploads, "s3Client", with the base URL taken from PreferenceManager.customEndPoint or a
 * fixed fallback. The ingest pipeline sends events through CoreDataSource on the "oneStepClient"
 * client and calls WorkManager when its flush threshold is reached.
 */
package co.quaneno.android.core.common.di

import android.content.Context
import android.os.Build
import androidx.room.Room
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import co.quaneno.android.core.OSTIdentificationState
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.common.data.datasources.local.LocalDataSource
import co.quaneno.android.core.common.data.datasources.local.room.AppDatabase
import co.quaneno.android.core.common.data.datasources.local.room.MIGRATION_32_33
import co.quaneno.android.core.common.data.datasources.local.room.MIGRATION_33_34
import co.quaneno.android.core.common.data.datasources.local.room.RoomCallback
import co.quaneno.android.core.common.data.datasources.local.room.RoomLocalDataSource
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.common.recorder.SensorManager
import co.quaneno.android.core.common.recorder.SensorManagerImpl
import co.quaneno.android.core.common.recorder.WakeLockManager
import co.quaneno.android.core.common.recorder.WakeLockManagerImpl
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.common.utils.files.FileHandlerImpl
import co.quaneno.android.core.common.utils.permissions.PermissionsManager
import co.quaneno.android.core.common.utils.permissions.PermissionsManagerImpl
import co.quaneno.android.core.getOr
import co.quaneno.android.core.common.data.datasources.remote.AuthRemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthRemoteDataSourceImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthSuccessInterceptorConfig
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthSuccessInterceptorPlugin
import co.quaneno.android.core.common.data.datasources.remote.ktor.CookiesStorageImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.CoreDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.ExtCookiesStorage
import co.quaneno.android.core.common.data.datasources.remote.ktor.NetworkCallEventConfig
import co.quaneno.android.core.common.data.datasources.remote.ktor.NetworkCallEventPlugin
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionStateManager
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionStateManagerImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.UnauthorizedInterceptorConfig
import co.quaneno.android.core.common.data.datasources.remote.ktor.UnauthorizedInterceptorPlugin
import co.quaneno.android.core.common.ingest.EventsUploadWorker
import co.quaneno.android.core.common.ingest.OstIngestLogger
import co.quaneno.android.core.common.ingest.ingestEnvironment
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.logging.OSTLogger
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSource
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSourceImpl
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepositoryImpl
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.provider.DeviceInfoProviderImpl
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.monitoring.data.local.MonitoringLocalDataSource
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BackgroundOrchestratorImpl
import co.quaneno.android.core.monitoring.background.BackgroundRecorder
import co.quaneno.android.core.monitoring.background.BackgroundRecorderImpl
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.background.BgRepositoryImpl
import co.quaneno.android.core.monitoring.background.stepsObserver.SensorBasedStepsObserver
import co.quaneno.android.core.monitoring.background.stepsObserver.StepsObserver
import co.quaneno.android.core.monitoring.data.remote.MonitoringRemoteDataSource
import co.quaneno.android.core.monitoring.data.remote.MonitoringRemoteDataSourceImpl
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManagerImpl
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepositoryImpl
import co.quaneno.android.core.monitoring.watchdog.HealthCheckManager
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.monitoring.watchdog.HealthCheckSchedulerImpl
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.motionLab.data.local.MotionLabLocalDataSource
import co.quaneno.android.core.motionLab.data.remote.MotionLabRemoteDataSource
import co.quaneno.android.core.motionLab.data.remote.MotionLabRemoteDataSourceImpl
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepositoryImpl
import co.quaneno.android.core.motionLab.recorder.Recorder
import co.quaneno.android.core.motionLab.recorder.RecorderImpl
import co.quaneno.android.core.motionLab.recorder.ServiceManager
import co.quaneno.android.core.motionLab.recorder.ServiceManagerImpl
import co.quaneno.android.core.motionLab.recorder.SoundRecorder
import co.quaneno.android.core.motionLab.recorder.SoundRecorderImpl
import co.quaneno.android.core.motionLab.recorder.VibrationManager
import co.quaneno.android.core.motionLab.recorder.VibrationManagerImpl
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.analytics.AnalyticsService
import co.quaneno.android.core.platform.analytics.AnalyticsServiceImpl
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.auth.AuthRepositoryImpl
import co.quaneno.android.core.platform.features.FeaturesRepository
import co.quaneno.android.core.platform.features.FeaturesRepositoryImpl
import co.quaneno.kmp.ingest.IngestPipeline
import co.quaneno.kmp.ingest.IngestStorage
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * These strings are the qualifier names for the three scopes. The Recorder and IngestPipeline
 * definitions look scopes up by the literals "appScope" and "databaseScope", so changing a value
 * here without changing those literals breaks those lookups.
 */
internal const val SDK_SCOPE = "appScope"
internal const val DATABASE_SCOPE = "databaseScope"
internal const val NETWORK_SCOPE = "networkScope"

/** The backend used when no `OSTEnv` custom end point is set. */
private const val DEFAULT_BASE_URL = "https://app.vendor.example/api/"

/**
 * A `factory` builds a new SoundRecorder on each lookup. Recorder is a single, though, so it gets
 * one SoundRecorder, on its first build.
 */
val soundRecordingModule = module {
    factory<SoundRecorder> {
        SoundRecorderImpl(androidContext(), logger = get<OSTLogHandler>())
    }
}

/**
 * Each scope uses a SupervisorJob, so a failing child coroutine cancels neither its siblings nor
 * the scope. The three scopes are separate singles, so cancelling one leaves the others running.
 */
val coroutineModule = module {
    // SDK singleton scope (for background services)
    single<CoroutineScope>(named(SDK_SCOPE)) {
        // Dispatchers.Default suits CPU-bound background work. The database and network scopes
        // below use Dispatchers.IO, which suits blocking calls.
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    // Database operations scope
    single<CoroutineScope>(named(DATABASE_SCOPE)) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    // Network operations scope
    single<CoroutineScope>(named(NETWORK_SCOPE)) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}

val appModule = module {
    single<PreferenceManager> {
        // The private "core_prefs" file backs the PreferenceManager single, so every component
        // that reads the agent id, the custom endpoint or the troubleshooting flag reads the same
        // store.
        val sharedPreferences = androidContext().getSharedPreferences("core_prefs", Context.MODE_PRIVATE)
        PreferenceManager(sharedPreferences)
    }

    single<GyroCheck> {
        GyroCheck(androidContext())
    }

    single<SdkRuntimeContext> {
        SdkRuntimeContext()
    }

    single<AppForegroundTracker> {
        AppForegroundTracker(get(), logger = get<OSTLogHandler>())
    }

    single<AnalyticsService> {
        // The cast needs the PreferenceManager instance to implement CorePreferences. If it does
        // not, building AnalyticsService throws a ClassCastException. This definition also forces
        // the IngestPipeline to be built.
        AnalyticsServiceImpl(get<OSTLogHandler>(), get<PreferenceManager>() as CorePreferences, get<IngestPipeline>())
    }

    single<DeviceInfoProvider> {
        DeviceInfoProviderImpl()
    }

    // The lambda also breaks a dependency loop. IngestPipeline itself needs OSTLogHandler, both
    // through OstIngestLogger and through the HTTP client's logging, so resolving it eagerly here
    // would recurse. getOrNull returns null, not throws, when the pipeline cannot be resolved.
    single<OSTLogHandler> {
        // The ingest pipeline is looked up lazily from the root scope and may not be registered.
        OSTLogger(androidContext(), get<PreferenceManager>(), get<SdkRuntimeContext>()) { getKoin().getOrNull<IngestPipeline>() }
    }

    // The scope named "appScope" is the same single as SDK_SCOPE, so recording work runs on
    // Dispatchers.Default. MotionMeasurementRepository and the device managers come from
    // repositoryModule.
    single<Recorder> {
        RecorderImpl(
            androidContext(),
            get<MotionMeasurementRepository>(),
            get<OSTLogHandler>(),
            get<AnalyticsService>(),
            get<ServiceManager>(),
            get<WakeLockManager>(),
            get<SensorManager>(),
            get<VibrationManager>(),
            get<FileHandler>(),
            get<PreferenceManager>(),
            get<SoundRecorder>(),
            get<CoroutineScope>(named("appScope")),
            get<AppForegroundTracker>(),
        )
    }

    single<StepsObserver> {
        // 15000 ms: walking counts as stopped after 15 seconds without steps.
        SensorBasedStepsObserver(androidContext(), inactivityTimeoutMs = 15000, preferenceManager = get<PreferenceManager>())
    }

    // Core background service
    single<BackgroundOrchestrator> {
        // The untyped get() calls resolve by the parameter types of BackgroundOrchestratorImpl.
        // They supply the Default-dispatcher SDK scope, the Recorder single, a logger and the
        // StepsObserver single.
        BackgroundOrchestratorImpl(
            appContext = androidContext(),
            coroutineScope = get(named(SDK_SCOPE)),
            recorder = get(),
            logger = get(),
            stepsObserver = get(),
            preferenceManager = get<PreferenceManager>()
        )
    }

    // syncScheduler resolves the SyncScheduler single declared in syncModule.
    single<HealthCheckManager> {
        HealthCheckManager(
            context = androidContext(),
            syncScheduler = get(),
            logger = get<OSTLogHandler>()
        )
    }

    single<HealthCheckScheduler> {
        HealthCheckSchedulerImpl(
            context = androidContext(),
            logger = get<OSTLogHandler>()
        )
    }

    // BgRepository and the device managers are singles from repositoryModule. BackgroundRecorder
    // shares them with Recorder, so both recorders use the same SensorManager, WakeLockManager and
    // FileHandler.
    single<BackgroundRecorder> {
        BackgroundRecorderImpl(
            androidContext(),
            get<BgRepository>(),
            get<OSTLogHandler>(),
            get<AnalyticsService>(),
            get<SensorManager>(),
            get<WakeLockManager>(),
            get<FileHandler>(),
        )
    }
}

val databaseModule = module {
    // Room opens the database file "onestep_sdk.db". Upgrades from version 32 or 33 follow the two
    // migrations step by step. From any other older version, with no path registered,
    // fallbackToDestructiveMigration drops and recreates the tables, and the stored rows are lost.
    single<AppDatabase> {
        Room.databaseBuilder(androidContext(), AppDatabase::class.java, "onestep_sdk.db")
            .addCallback(RoomCallback(get()))
            .addMigrations(MIGRATION_32_33, MIGRATION_33_34)
            .fallbackToDestructiveMigration()
            .build()
    }
    // Each DAO single is taken from the one AppDatabase single, so all DAOs share one database
    // connection pool.
    single<StepDataDao> { get<AppDatabase>().stepDataDao() }
    single<BgSampleDao> { get<AppDatabase>().bgSampleDao() }
    single<MotionMeasurementDao> { get<AppDatabase>().motionMeasurementDao() }
    single<DailyBackgroundMeasurementDao> { get<AppDatabase>().dailyBackgroundMeasurementDao() }
}

// Network definitions: the cookie storage and session singletons, the OneStep HTTP client
// and the S3 HTTP client, each with its plugins.
internal val networkModule = module {
    // With no type argument, Koin registers this single under the function's return type,
    // ExtCookiesStorage, which configureHttpCookies later looks up.
    single { createExtCookiesStorage(this, it) }

    single { createSessionStateManager(this, it) }

    // `this@single` is the Koin Scope of this definition, which the helper functions use to
    // resolve dependencies. Plain `this` is the plugin's own config block.
    single<HttpClient>(named("oneStepClient")) {
        HttpClient(OkHttp) {
            install(HttpCookies) {
                configureHttpCookies(this@single, this)
            }
            install(HttpTimeout) {
                configureHttpTimeout(this)
            }
            install(Logging) {
                configureLogging(this@single, this)
            }
            install(NetworkCallEventPlugin) {
                configureNetworkCallEvents(this@single, this)
            }
            install(ContentNegotiation) {
                configureContentNegotiation(this)
            }
            install(UnauthorizedInterceptorPlugin) {
                configureUnauthorizedInterceptor(this@single, this)
            }
            install(AuthSuccessInterceptorPlugin) {
                configureAuthSuccessInterceptor(this@single, this)
            }
            defaultRequest {
                // Ktor runs the defaultRequest block for each request, so agentId is read when a
                // request is sent. A null id sends an empty Device-uuid header.
                val userAgent = "OneStepSDK/2.2.1 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER})"
                header("User-Agent", userAgent)
                header("Device-uuid", get<PreferenceManager>().agentId ?: "")
            }
        }
    }

    // This client installs neither HttpCookies nor the two session interceptors, so its calls
    // neither use the cookie storage nor change the shared session state. Its timeouts are twice
    // those of the main client: 60 s, and 120 s between socket reads.
    single<HttpClient>(named("s3Client")) {
        HttpClient(OkHttp.create()) {
            install(HttpTimeout) {
                requestTimeoutMillis = 60000L
                connectTimeoutMillis = 60000L
                socketTimeoutMillis = 120000L
            }
            install(Logging) {
                level = LogLevel.INFO
                logger = object : Logger {
                    override fun log(message: String) {
                        get<OSTLogHandler>().d("NetworkLogs", message)
                    }
                }
                // A request is logged only when the filter returns true. A URL containing
                // "/ingest/events" gives false, so event uploads stay out of the log.
                filter { request ->
                    // Exclude paths
                    !request.url.buildString().contains("/ingest/events")
                }
            }
            install(NetworkCallEventPlugin) {
                logger = get<OSTLogHandler>()
            }
            install(ContentNegotiation) {
                json(
                    Json {
                        ignoreUnknownKeys = true
                    },
                    contentType = ContentType.Application.Json
                )
            }
            defaultRequest {
                val userAgent = "OneStepSDK/2.2.1 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER})"
                header("User-Agent", userAgent)
                header("Device-uuid", get<PreferenceManager>().agentId ?: "")
            }
        }
    }
}

/**
 * The endpoint is handed over as a lambda, so the preference is read whenever the storage calls
 * it, not once here. With customEndPoint null, DEFAULT_BASE_URL is used.
 */
private fun createExtCookiesStorage(scope: Scope, params: ParametersHolder): ExtCookiesStorage =
    CookiesStorageImpl {
        // Falls back to the default API endpoint when no custom one is set
        scope.get<PreferenceManager>().customEndPoint ?: DEFAULT_BASE_URL
    }

// A single instance, so both interceptors installed on the client share the same session state.
private fun createSessionStateManager(scope: Scope, params: ParametersHolder): SessionStateManager =
    SessionStateManagerImpl()

/**
 * The storage is the ExtCookiesStorage single, so cookies set by one response are sent with later
 * requests on this client.
 */
private fun configureHttpCookies(scope: Scope, config: HttpCookies.Config) {
    config.storage = scope.get<ExtCookiesStorage>()
}

private fun configureHttpTimeout(config: HttpTimeoutConfig) {
    // Each limit is 30000 ms, 30 seconds. It covers the whole request, connection setup, and the
    // gap between socket reads.
    config.requestTimeoutMillis = 30000
    config.connectTimeoutMillis = 30000
    config.socketTimeoutMillis = 30000
}

private fun configureLogging(scope: Scope, config: LoggingConfig) {
    // At INFO, Ktor's Logging plugin logs request and response summary lines, without headers or
    // bodies. Each message is passed to OSTLogHandler under the "NetworkLogs" tag.
    config.level = LogLevel.INFO
    config.logger = object : Logger {
        override fun log(message: String) {
            scope.get<OSTLogHandler>().d("NetworkLogs", message)
        }
    }
    // Event ingestion calls are kept out of the network log
    config.filter {
        !it.url.buildString().contains("/ingest/events")
    }
}

private fun configureNetworkCallEvents(scope: Scope, config: NetworkCallEventConfig) {
    config.logger = scope.get<OSTLogHandler>()
}

private fun configureContentNegotiation(config: ContentNegotiationConfig) {
    // ignoreUnknownKeys lets responses carry fields the data classes lack without failing
    // decoding.
    config.json(
        Json { ignoreUnknownKeys = true },
        ContentType.Application.Json
    )
}

private fun configureUnauthorizedInterceptor(scope: Scope, config: UnauthorizedInterceptorConfig) {
    config.logger = scope.get<OSTLogHandler>()
    // This and the AuthSuccessInterceptor config below resolve the same SessionStateManager
    // single, so what one interceptor records, the other sees.
    config.sessionStateManager = scope.get<SessionStateManager>()
}

private fun configureAuthSuccessInterceptor(scope: Scope, config: AuthSuccessInterceptorConfig) {
    config.sessionStateManager = scope.get<SessionStateManager>()
}

val repositoryModule = module {
    // Building this single also builds FeaturesRepository, CoreDataSource (and with it the
    // "oneStepClient" client), and the SDK runtime context.
    single<IngestPipeline> {
        val context = androidContext()
        val appContext = context
        // A session counts as identified only when getInstance yields a OneStep instance whose
        // state is Identified. Otherwise it is false.
        val featuresRepository = get<FeaturesRepository>()
        val preferenceManager = get<PreferenceManager>()
        // config, uploadGate and troubleshootingMode are lambdas, so the pipeline reads the
        // current ingest config, identification state and troubleshooting flag each time it calls
        // them. A null cachedTroubleshootingMode counts as off.
        IngestPipeline(
            storage = IngestStorage(context),
            transport = get<CoreDataSource>(),
            logger = OstIngestLogger(get<OSTLogHandler>()),
            environment = ingestEnvironment(
                preferenceManager = preferenceManager,
                runtimeContext = get<SdkRuntimeContext>(),
            ),
            scope = get<CoroutineScope>(qualifier = named("databaseScope")),
            config = {
                featuresRepository.features.value.ingestConfig
            },
            uploadGate = {
                val oneStep = OneStep.getInstance().getOr(null)
                oneStep?.identificationState?.value is OSTIdentificationState.Identified
            },
            troubleshootingMode = {
                preferenceManager.cachedTroubleshootingMode == true
            },
            onFlushThresholdReached = {
                // Trigger an immediate upload via WorkManager.
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val uploadWorkRequest = OneTimeWorkRequest.Builder(EventsUploadWorker::class.java)
                    .addTag("unique-events-upload-work")
                    .setConstraints(constraints)
                    .build()

                WorkManager.getInstance(appContext).enqueueUniqueWork(
                    "events-upload-immediate",
                    ExistingWorkPolicy.KEEP,
                    uploadWorkRequest
                )
            },
        )
    }

    // The client is the main one, so auth calls carry cookies and pass through the two session
    // interceptors.
    single<AuthRemoteDataSource> {
        val cachedPreferenceManager = get<PreferenceManager>()
        val coreDataSource = get<HttpClient>(named(name = "oneStepClient"))
        // A custom endpoint replaces the default base URL. It is read once, when this single is
        // built; OSTEnv reaches an instance that already exists through overrideBaseUrl.
        val baseUrl = cachedPreferenceManager.customEndPoint ?: "https://sdk-core.example/api/"

        AuthRemoteDataSourceImpl(
            coreDataSource,
            baseUrl,
            get<OSTLogHandler>()
        )
    }

    single<RoomLocalDataSource> {
        RoomLocalDataSource(
            stepDataDao = get<StepDataDao>(),
            bgSampleDao = get<BgSampleDao>(),
            motionMeasurementDao = get<MotionMeasurementDao>(),
            dailyBackgroundMeasurementDao = get<DailyBackgroundMeasurementDao>(),
            logger = get<OSTLogHandler>()
        )
    }

    // These three interfaces all resolve to the one RoomLocalDataSource single, so every caller
    // shares one instance. RoomLocalDataSource must implement all three, or the cast on lookup
    // fails.
    single<MonitoringLocalDataSource> {
        get<RoomLocalDataSource>()
    }
    single<MotionLabLocalDataSource> { get<RoomLocalDataSource>() }
    single<LocalDataSource> { get<RoomLocalDataSource>() }

    // As with the auth source, baseUrl is fixed when this single is built. The main client handles
    // API calls, and the longer-timeout "s3Client" client is also handed in.
    single<MotionLabRemoteDataSource> {
        val cachedPreferenceManager = get<PreferenceManager>()
        val coreDataSource = get<HttpClient>(named(name = "oneStepClient"))
        val coreDataSourceS3 = get<HttpClient>(named(name = "s3Client"))
        val baseUrl = cachedPreferenceManager.customEndPoint ?: "https://sdk-core.example/api/"

        MotionLabRemoteDataSourceImpl(
            coreDataSource,
            coreDataSourceS3,
            baseUrl,
            get<OSTLogHandler>()
        )
    }

    // Each of these singles is registered under the declared return type of its factory function,
    // for example FileHandler, not FileHandlerImpl. Lookups must therefore use the interface type.
    single { createMotionMeasurementRepository(it) }
    single { createFileHandler(it) }
    single { createServiceManager(it) }
    single { createWakeLockManager(it) }
    single { createSensorManager(it) }
    single { createVibrationManager(it) }
    single { createPermissionsManager(it) }

    single<InsightsRemoteDataSource> {
        val cachedPreferenceManager = get<PreferenceManager>()
        val coreDataSource = get<HttpClient>(named(name = "oneStepClient"))
        val baseUrl = cachedPreferenceManager.customEndPoint ?: "https://sdk-core.example/api/"

        InsightsRemoteDataSourceImpl(
            httpClient = coreDataSource,
            baseUrl = baseUrl,
        )
    }

    // The three untyped get() calls in createFeaturesRepository resolve by the constructor's
    // parameter types.
    single { createFeaturesRepository(it) }
    single { createMotionIntelligenceRepository(it) }
    // CoreDataSource is the transport the IngestPipeline single uses for event uploads.
    single { createCoreDataSource(it) }
    single { createWorkManager(it) }
    single { createAuthRepository(it) }

    // MonitoringRemoteDataSource is declared after this definition. That is fine, because Koin
    // resolves it only when this single is first built.
    single<WalkingBoutsRepository> {
        WalkingBoutsRepositoryImpl(
            localDataSource = get<MonitoringLocalDataSource>(),
            remoteDataSource = get<MonitoringRemoteDataSource>(),
            preferenceManager = get<PreferenceManager>(),
            logger = get<OSTLogHandler>()
        )
    }

    // baseUrl is fixed at build time, as for the other remote sources. The "s3Client" client is
    // also handed in.
    single<MonitoringRemoteDataSource> {
        val cachedPreferenceManager = get<PreferenceManager>()
        val coreDataSource = get<HttpClient>(named(name = "oneStepClient"))
        val coreDataSourceS3 = get<HttpClient>(named(name = "s3Client"))
        val baseUrl = cachedPreferenceManager.customEndPoint ?: "https://sdk-core.example/api/"

        MonitoringRemoteDataSourceImpl(
            coreDataSource,
            coreDataSourceS3,
            baseUrl,
            get<OSTLogHandler>()
        )
    }

    single { createBgRepository(it) }
    single { createHeartbeatManager(it) }
}

// Factories that build the repositories, data sources and device managers from the Koin scope.

private fun Scope.createFeaturesRepository(bp: ParametersHolder): FeaturesRepository =
    FeaturesRepositoryImpl(get(), get(), get())

/**
 * The endpoint is read at each upload, so an `OSTEnv` applied after this single was built is used.
 */
private fun Scope.createCoreDataSource(bp: ParametersHolder): CoreDataSource {
    // preferenceManager is resolved once. Only its customEndPoint property is read inside the
    // lambda, so endpoint changes reach CoreDataSource without rebuilding it.
    val preferenceManager = get<PreferenceManager>()
    return CoreDataSource(
        get(named("oneStepClient")),
        { preferenceManager.customEndPoint ?: DEFAULT_BASE_URL },
        get()
    )
}

/**
 * WorkManager.getInstance returns the process-wide instance. This single and the flush-threshold
 * lambda in the IngestPipeline definition therefore act on the same work queue.
 */
private fun Scope.createWorkManager(bp: ParametersHolder): WorkManager =
    WorkManager.getInstance(androidContext())

/**
 * AuthRepositoryImpl gets the Android context plus five dependencies, resolved by its
 * constructor's parameter types.
 */
private fun Scope.createAuthRepository(bp: ParametersHolder): AuthRepository =
    AuthRepositoryImpl(
        androidContext(), get(), get(), get(), get(),
        get()
    )

private fun Scope.createBgRepository(bp: ParametersHolder): BgRepository =
    BgRepositoryImpl(get(), get(), get(), get())

/**
 * HeartbeatManagerImpl gets the context plus five dependencies, resolved by its constructor's
 * parameter types.
 */
private fun Scope.createHeartbeatManager(bp: ParametersHolder): HeartbeatManager =
    HeartbeatManagerImpl(androidContext(), get(), get(), get(), get(), get())

/**
 * The six dependencies are resolved by MotionMeasurementRepositoryImpl's parameter types. The
 * Recorder single in appModule needs this repository.
 */
private fun Scope.createMotionMeasurementRepository(bp: ParametersHolder): MotionMeasurementRepository =
    MotionMeasurementRepositoryImpl(get(), get(), get(), get(), get(), get())

private fun Scope.createFileHandler(bp: ParametersHolder): FileHandler =
    FileHandlerImpl(androidContext(), get())

private fun Scope.createServiceManager(bp: ParametersHolder): ServiceManager =
    ServiceManagerImpl(androidContext(), get())

private fun Scope.createWakeLockManager(bp: ParametersHolder): WakeLockManager =
    WakeLockManagerImpl(androidContext())

private fun Scope.createSensorManager(bp: ParametersHolder): SensorManager =
    SensorManagerImpl(androidContext())

private fun Scope.createVibrationManager(bp: ParametersHolder): VibrationManager =
    VibrationManagerImpl(androidContext())

private fun Scope.createPermissionsManager(bp: ParametersHolder): PermissionsManager =
    PermissionsManagerImpl(androidContext())

private fun Scope.createMotionIntelligenceRepository(bp: ParametersHolder): MotionIntelligenceRepository =
    MotionIntelligenceRepositoryImpl(get())

// Koin module that provides the SyncScheduler as a singleton.
val syncModule = module {
    // HealthCheckManager in appModule resolves this single, so syncModule must be loaded whenever
    // appModule is. SyncScheduler receives the application context.
    single { SyncScheduler(androidContext().applicationContext, get<OSTLogHandler>(), get<FeaturesRepository>()) }
}
