/*
 * Koin modules that build the SDK's object graph: coroutine scopes, the Room database and its
 * DAOs, two Ktor HTTP clients, the data sources and repositories built on them, and the recorder
 * and manager services. Every binding except SoundRecorder is a lazy singleton, made on its first
 * get() and kept for the life of the Koin container. Dependencies are found by type when a binding
 * is first resolved, so the order of declarations does not matter. Bindings reach across modules,
 * for example appModule's recorders need repositoryModule's managers, so all modules must be
 * loaded into one Koin start with androidContext set. Named qualifiers tell apart the three scopes
 * and the two HTTP clients.
 */
package co.quaneno.android.core.common.di

import android.content.Context
import android.os.Build
import androidx.room.Room
import androidx.work.WorkManager
import co.quaneno.android.core.common.data.datasources.local.LocalDataSource
import co.quaneno.android.core.common.data.datasources.local.room.AppDatabase
import co.quaneno.android.core.common.data.datasources.local.room.EventsDataSource
import co.quaneno.android.core.common.data.datasources.local.room.RoomCallback
import co.quaneno.android.core.common.data.datasources.local.room.RoomEventsDataSource
import co.quaneno.android.core.common.data.datasources.local.room.RoomLocalDataSource
import co.quaneno.android.core.common.data.datasources.local.room.dao.AnalyticsEventDao
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.common.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.KtorDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.PersistentCookieJar
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionExpiredNotifier
import co.quaneno.android.core.common.data.datasources.remote.ktor.unauthorizedInterceptorPlugin
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.provider.DeviceInfoProviderImpl
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.logging.OSTLogger
import co.quaneno.android.core.common.logging.storage.EventStorage
import co.quaneno.android.core.common.logging.storage.EventStorageImpl
import co.quaneno.android.core.common.logging.writers.EventJsonlWriter
import co.quaneno.android.core.common.logging.writers.EventJsonlWriterImpl
import co.quaneno.android.core.common.recorder.SensorManager
import co.quaneno.android.core.common.recorder.SensorManagerImpl
import co.quaneno.android.core.common.recorder.WakeLockManager
import co.quaneno.android.core.common.recorder.WakeLockManagerImpl
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.common.utils.files.FileHandlerImpl
import co.quaneno.android.core.common.utils.permissions.PermissionsManager
import co.quaneno.android.core.common.utils.permissions.PermissionsManagerImpl
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSource
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepositoryImpl
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BackgroundOrchestratorImpl
import co.quaneno.android.core.monitoring.background.BackgroundRecorder
import co.quaneno.android.core.monitoring.background.BackgroundRecorderImpl
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.background.BgRepositoryImpl
import co.quaneno.android.core.monitoring.background.stepsObserver.SensorBasedStepsObserver
import co.quaneno.android.core.monitoring.background.stepsObserver.StepsObserver
import co.quaneno.android.core.monitoring.data.local.MonitoringLocalDataSource
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import co.quaneno.android.core.monitoring.data.remote.MonitoringRemoteDataSource
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManagerImpl
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepositoryImpl
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.monitoring.watchdog.HealthCheckManager
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.monitoring.watchdog.HealthCheckSchedulerImpl
import co.quaneno.android.core.motionLab.data.local.MotionLabLocalDataSource
import co.quaneno.android.core.motionLab.data.remote.MotionLabRemoteDataSource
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
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * These qualifier names are public, so code outside this file can request the same scope with
 * get(named(APP_SCOPE)) and receive the shared instance.
 */
const val APP_SCOPE = "appScope"
const val DATABASE_SCOPE = "databaseScope"
const val NETWORK_SCOPE = "networkScope"

/**
 * The client qualifiers are private, so within this file only the KtorDataSource binding asks for
 * the HTTP clients by name.
 */
private const val S3_CLIENT = "s3Client"
private const val ON_STEP_CLIENT = "oneStepClient"
private const val ONE_STEP_SDK_DB = "onestep_sdk.db"
/**
 * The main client uses 30,000 ms (30 s) for each limit. The S3 client allows 60 s to connect and
 * between packets, and 120 s for a whole request.
 */
private const val TIMEOUT_MILLIS = 30_000L
private const val S3_CONNECT_TIMEOUT_MILLIS = 60_000L
private const val S3_SOCKET_TIMEOUT_MILLIS = 60_000L
private const val S3_REQUEST_TIMEOUT_MILLIS = 120_000L

/**
 * Each scope pairs a SupervisorJob with a dispatcher, so one failed child coroutine does not
 * cancel its siblings or the scope. None of these scopes is cancelled here, so each one lives as
 * long as the container.
 */
val coroutineModule = module {

    // The app scope runs on Dispatchers.Default, which is sized for CPU work rather than blocking
    // I/O.
    single<CoroutineScope>(named(APP_SCOPE)) {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
    // The database and network scopes both use Dispatchers.IO but have separate jobs, so
    // cancelling one leaves the other running.
    single<CoroutineScope>(named(DATABASE_SCOPE)) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
    single<CoroutineScope>(named(NETWORK_SCOPE)) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}

val appModule = module {
    // Backed by the private SharedPreferences file "core_prefs". Many bindings read it, including
    // the default headers of both HTTP clients and the base URL of KtorDataSource.
    single {
        PreferenceManager(
            androidContext()
                .getSharedPreferences("core_prefs", Context.MODE_PRIVATE)
        )
    }

    single<GyroCheck> {
        GyroCheck(context = androidContext())
    }

    single<SdkRuntimeContext> {
        SdkRuntimeContext()
    }

    single<AppForegroundTracker> {
        AppForegroundTracker(
            preferenceManager = get(),
            ostLogger = get()
        )
    }

    // The 15000L interval is 15 s in milliseconds, passed to the observer as syncIntervalMs.
    single<StepsObserver> {
        SensorBasedStepsObserver(
            context = androidContext(),
            syncIntervalMs = 15000L,
            preferenceManager = get()
        )
    }

    // Runs its work on the shared app scope, so the work ends only if that scope is cancelled.
    single<BackgroundOrchestrator> {
        BackgroundOrchestratorImpl(
            context = androidContext(),
            appScope = get(named(APP_SCOPE)),
            backgroundRecorder = get(),
            ostLogHandler = get(),
            stepsObserver = get()
        )
    }

    single<HealthCheckManager> {
        HealthCheckManager(
            context = androidContext(),
            syncScheduler = get(),
            ostLogger = get()
        )
    }

    single<HealthCheckScheduler> {
        HealthCheckSchedulerImpl(
            context = androidContext(),
            logHandler = get()
        )
    }

    single<AnalyticsService> {
        AnalyticsServiceImpl(
            logHandler = get()
        )
    }

    single<DeviceInfoProvider> {
        DeviceInfoProviderImpl()
    }

    // OSTLogger is bound under the OSTLogHandler interface. That is the type most bindings here
    // request for logging, and both HTTP clients send their network logs to it.
    single<OSTLogHandler> {
        OSTLogger(
            context = androidContext(),
            preferenceManager = get(),
            sdkRuntimeContext = get()
        )
    }

    single<BackgroundRecorder> {
        BackgroundRecorderImpl(
            context = androidContext(),
            bgRepository = get(),
            logHandler = get(),
            analyticsService = get(),
            sensorManager = get(),
            wakeLockManager = get(),
            fileHandler = get()
        )
    }

    // Recorder has the most dependencies in the graph. Because it is a singleton, it asks the
    // soundRecordingModule factory only once and keeps that one SoundRecorder.
    single<Recorder> {
        RecorderImpl(
            context = androidContext(),
            motionLabRepository = get(),
            logHandler = get(),
            analyticsService = get(),
            serviceManager = get(),
            wakeLockManager = get(),
            sensorManager = get(),
            vibrationManager = get(),
            fileHandler = get(),
            preferenceManager = get(),
            soundRecorder = get(),
            appScope = get(named(APP_SCOPE)),
            appForegroundTracker = get()
        )
    }
}

val databaseModule = module {

    // One database file, named by ONE_STEP_SDK_DB, serves every DAO below.
    // fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
    // version changes and no migration is supplied, so data stored on the device is lost rather
    // than the open failing.
    single<AppDatabase> {
        Room.databaseBuilder(
            androidContext(),
            AppDatabase::class.java,
            ONE_STEP_SDK_DB
        )
            .addCallback(RoomCallback(get()))
            .fallbackToDestructiveMigration()
            .build()
    }

    // Each DAO is taken from the single AppDatabase and cached as its own singleton, so each
    // consumer shares one DAO per type.
    single<StepDataDao> {
        get<AppDatabase>().stepDataDao()
    }

    single<BgSampleDao> {
        get<AppDatabase>().bgSampleDao()
    }


    single<MotionMeasurementDao> {
        get<AppDatabase>().motionMeasurementDao()
    }

    single<AnalyticsEventDao> {
        get<AppDatabase>().analyticsEventDao()
    }

    single<DailyBackgroundMeasurementDao> {
        get<AppDatabase>().dailyBackgroundMeasurementDao()
    }
}

val networkModule = module {

    // A single cookie jar is shared by the main HTTP client's engine and AuthRepository, so
    // cookies stored from responses are the ones auth code works with.
    single<PersistentCookieJar> {
        PersistentCookieJar(androidContext())
    }

    single<SessionExpiredNotifier> {
        SessionExpiredNotifier()
    }

    single<HttpClient>(named(ON_STEP_CLIENT)) {

        HttpClient(OkHttp) {
            // The cookie jar is attached at the OkHttp level, so it stores and sends cookies for
            // every request on this client. The S3 client has none.
            engine {
                config {
                    cookieJar(get<PersistentCookieJar>())
                }
            }
            // requestTimeoutMillis limits a whole call, connectTimeoutMillis limits opening the
            // connection, and socketTimeoutMillis limits the gap between packets.
            install(HttpTimeout) {
                requestTimeoutMillis = TIMEOUT_MILLIS
                connectTimeoutMillis = TIMEOUT_MILLIS
                socketTimeoutMillis = TIMEOUT_MILLIS
            }
            // At LogLevel.INFO, Ktor's log lines go to OSTLogHandler.d under the tag
            // "NetworkLogs". The handler is looked up on each message.
            install(Logging) {
                level = LogLevel.INFO
                logger = object : Logger {
                    override fun log(message: String) {
                        get<OSTLogHandler>().d(
                            "NetworkLogs",
                            message
                        )
                    }
                }
            }
            // ignoreUnknownKeys lets a response with fields the models lack decode instead of
            // throwing a serialization error.
            install(ContentNegotiation) {
                json(
                    Json { ignoreUnknownKeys = true },
                    contentType = ContentType.Application.Json
                )
            }
            // Only the main client installs this plugin. It gets the shared logger and the
            // singleton SessionExpiredNotifier, so any other holder of the notifier sees the same
            // instance.
            install(unauthorizedInterceptorPlugin) {
                logger = get<OSTLogHandler>()
                sessionExpiredNotifier = get<SessionExpiredNotifier>()
            }

            // defaultRequest adds these headers to every request the client sends. The User-Agent
            // includes the device's Android release and manufacturer.
            defaultRequest {
                header(
                    "User-Agent",
                    "MotionKitSDK/2.0.0-alpha09 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER})"
                )
                // If agentId is null, the Device-uuid header is still sent, with an empty value.
                header("Device-uuid", get<PreferenceManager>().agentId ?: "")
            }
        }
    }

    // Built on a plain OkHttp engine with no cookie jar and no unauthorized plugin, so its
    // responses never go through SessionExpiredNotifier. The longer timeouts come from the S3
    // constants.
    single<HttpClient>(named(S3_CLIENT)) {
        HttpClient(OkHttp.create()) {
            install(HttpTimeout) {
                requestTimeoutMillis = S3_REQUEST_TIMEOUT_MILLIS
                connectTimeoutMillis = S3_CONNECT_TIMEOUT_MILLIS
                socketTimeoutMillis = S3_SOCKET_TIMEOUT_MILLIS
            }
            install(Logging) {
                level = LogLevel.INFO
                logger = object : Logger {
                    override fun log(message: String) {
                        get<OSTLogHandler>().d("NetworkLogs", message)
                    }
                }
            }
            install(ContentNegotiation) {
                json(
                    Json { ignoreUnknownKeys = true },
                    contentType = ContentType.Application.Json
                )
            }
            defaultRequest {
                header(
                    "User-Agent",
                    "MotionKitSDK/2.0.0-alpha09 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER})"
                )
                header("Device-uuid", get<PreferenceManager>().agentId ?: "")
            }
        }
    }
}

val repositoryModule = module {
    single<WalkingBoutsRepository> {
        WalkingBoutsRepositoryImpl(
            localDataSource = get(),
            remoteDataSource = get(),
            preferenceManager = get(),
            logHandler = get()
        )
    }

    // One RoomLocalDataSource wraps four DAOs. The three bindings below return this same instance
    // under different interfaces, so changing this implementation affects every one of them.
    single<RoomLocalDataSource> {
        RoomLocalDataSource(
            stepDataDao = get(),
            bgSampleDao = get(),
            motionMeasurementDao = get(),
            dailyBackgroundMeasurementDao = get(),
            logHandler = get()
        )
    }

    single<MonitoringLocalDataSource> {
        get<RoomLocalDataSource>()
    }

    single<MotionLabLocalDataSource> {
        get<RoomLocalDataSource>()
    }

    single<LocalDataSource> {
        get<RoomLocalDataSource>()
    }

    single<EventsDataSource> {
        RoomEventsDataSource(
            analyticsEventDao = get(),
            ostLogHandler = get()
        )
    }

    single<EventStorage> {
        EventStorageImpl(
            eventsDataSource = get(),
            logHandler = get()
        )
    }

    // The base URL is read from customEndPoint once, when KtorDataSource is first made, and the
    // fixed default is used when it is null. Because this is a singleton, a later change to
    // customEndPoint takes effect only in a new container.
    single<KtorDataSource> {
        val preferenceManager = get<PreferenceManager>()

        // Both named clients are handed to one data source, which holds the authenticated client
        // and the S3 client side by side.
        KtorDataSource(
            httpClient = get<HttpClient>(named(ON_STEP_CLIENT)),
            s3HttpClient = get<HttpClient>(named(S3_CLIENT)),
            autoUrl = preferenceManager.customEndPoint ?: "https://app.motionkit.example/api/",
            ostLogger = get<OSTLogHandler>()
        )
    }

    // These four interfaces all resolve to the same KtorDataSource, so the clients, base URL and
    // any state it keeps are shared across features.
    single<MonitoringRemoteDataSource> {
        get<KtorDataSource>()
    }

    single<MotionLabRemoteDataSource> {
        get<KtorDataSource>()
    }

    single<InsightsRemoteDataSource> {
        get<KtorDataSource>()
    }

    single<RemoteDataSource> {
        get<KtorDataSource>()
    }

    single<BgRepository> {
        BgRepositoryImpl(
            localDataSource = get(),
            remoteDataSource = get(),
            logHandler = get(),
            fileHandler = get()
        )
    }

    single<MotionMeasurementRepository> {
        MotionMeasurementRepositoryImpl(
            localDataSource = get(),
            remoteDataSource = get(),
            preferenceManager = get(),
            logHandler = get(),
            analyticsService = get(),
            fileHandler = get()
        )
    }

    single<FeaturesRepository> {
        FeaturesRepositoryImpl(
            remoteDataSource = get(),
            preferenceManager = get(),
            logHandler = get()
        )
    }

    // Caches the process-wide WorkManager instance so it can be injected like any other
    // dependency.
    single<WorkManager> {
        WorkManager.getInstance(androidContext())
    }

    // Takes the same PersistentCookieJar the main client uses, so it shares the cookie store that
    // client reads and writes.
    single<AuthRepository> {
        AuthRepositoryImpl(
            context = androidContext(),
            preferenceManager = get(),
            remoteDataSource = get(),
            logHandler = get(),
            deviceInfoProvider = get(),
            persistentCookieJar = get()
        )
    }

    single<FileHandler> {
        FileHandlerImpl(
            context = androidContext(),
            logHandler = get()
        )
    }

    // maxFileSize is 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB), passed to the JSONL writer as a
    // Long.
    single<EventJsonlWriter> {
        EventJsonlWriterImpl(
            context = androidContext(),
            logHandler = get(),
            maxFileSize = 10 * 1024 * 1024L
        )
    }

    single<ServiceManager> {
        ServiceManagerImpl(context = androidContext(), logHandler = get())
    }

    single<WakeLockManager> {
        WakeLockManagerImpl(context = androidContext())
    }

    single<SensorManager> {
        SensorManagerImpl(androidContext())
    }

    single<VibrationManager> {
        VibrationManagerImpl(androidContext())
    }

    single<PermissionsManager> {
        PermissionsManagerImpl(androidContext())
    }

    single<MotionIntelligenceRepository> {
        MotionIntelligenceRepositoryImpl(
            insightsRemoteDataSource = get()
        )
    }

    // Ties together auth, preferences, the background orchestrator and the runtime context, so
    // resolving it first creates each of those singletons and their own dependencies.
    single<HeartbeatManager> {
        HeartbeatManagerImpl(
            context = androidContext(),
            authRepository = get(),
            logHandler = get(),
            preferenceManager = get(),
            backgroundOrchestrator = get(),
            sdkRuntimeContext = get()
        )
    }
}

val syncModule = module {
    single<SyncScheduler> {
        // Passes the application context explicitly, so this long-lived singleton keeps that
        // context rather than the exact Context given to Koin.
        SyncScheduler(
            context = androidContext().applicationContext,
            logHandler = get()
        )
    }
}

val soundRecordingModule = module {
    // factory, unlike single, builds a new SoundRecorderImpl on every get(). Only code that
    // resolves SoundRecorder again gets a fresh one.
    factory<SoundRecorder> {
        SoundRecorderImpl(androidContext(), get())
    }
}
