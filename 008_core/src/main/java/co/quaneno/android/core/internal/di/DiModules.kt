/*
 * Declares the Koin modules that build and connect the SDK's components: app services, coroutine
 * scopes, the Room database and its DAOs, two Ktor HTTP clients, repositories and the sync
 * scheduler. Almost every definition is a `single`, so one instance is created on first lookup and
 * then shared. Constructor arguments are filled by positional `get()` calls, which Koin resolves
 * by parameter type, so the modules depend on each other across definitions. Definitions are
 * created lazily, so their order in the file does not matter. Every module that supplies a needed
 * type must be loaded into the same Koin container, or resolution fails at first use.
 */
package co.quaneno.android.core.internal.di

import android.content.Context
import android.os.Build
import androidx.room.Room
import androidx.work.WorkManager
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.analytics.AnalyticsImpl
import co.quaneno.android.core.internal.authentication.Authentication
import co.quaneno.android.core.internal.authentication.AuthenticationImpl
import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import co.quaneno.android.core.internal.background.BackgroundOrchestratorImpl
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserverFactory
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.AppDatabase
import co.quaneno.android.core.internal.data.datasources.local.room.RoomCallback
import co.quaneno.android.core.internal.data.datasources.local.room.RoomLocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.dao.AnalyzedBgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.BgSampleDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.internal.data.datasources.local.room.dao.StepDataDao
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.ktor.KtorDataSource
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.provider.DeviceInfoProviderImpl
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.data.repository.AuthRepositoryImpl
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.BgRepositoryImpl
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepositoryImpl
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepositoryImpl
import co.quaneno.android.core.internal.data.repository.MotionRepository
import co.quaneno.android.core.internal.data.repository.MotionRepositoryImpl
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepositoryImpl
import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import co.quaneno.android.core.internal.logging.OSTLogger
import co.quaneno.android.core.internal.monitoring.OSTBackgroundRecorder
import co.quaneno.android.core.internal.monitoring.OSTBackgroundRecorderImpl
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckManager
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckSchedulerImpl
import co.quaneno.android.core.internal.recorder.Recorder
import co.quaneno.android.core.internal.recorder.RecorderImpl
import co.quaneno.android.core.internal.recorder.SensorManager
import co.quaneno.android.core.internal.recorder.SensorManagerImpl
import co.quaneno.android.core.internal.recorder.VibrationManager
import co.quaneno.android.core.internal.recorder.VibrationManagerImpl
import co.quaneno.android.core.internal.recorder.WakeLockManager
import co.quaneno.android.core.internal.recorder.WakeLockManagerImpl
import co.quaneno.android.core.internal.utils.AppForegroundTracker
import co.quaneno.android.core.internal.utils.KeepAliveManager
import co.quaneno.android.core.internal.utils.KeepAliveManagerImpl
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.internal.utils.ServiceManager
import co.quaneno.android.core.internal.utils.ServiceManagerImpl
import co.quaneno.android.core.internal.utils.SoundRecorder
import co.quaneno.android.core.internal.utils.SoundRecorderImpl
import co.quaneno.android.core.internal.utils.files.FileHandler
import co.quaneno.android.core.internal.utils.files.FileHandlerImpl
import co.quaneno.android.core.internal.utils.permissions.PermissionsManager
import co.quaneno.android.core.internal.utils.permissions.PermissionsManagerImpl
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * DI module containing application-level dependencies (Preferences, App Lifecycle, Recorder).
 */
val appModule = module {
    // All components that take a `PreferenceManager` share this one instance, which is backed by
    // the private `core_prefs` file. Both HTTP clients read the device id and API token from it.
    single { PreferenceManager(androidContext().getSharedPreferences("core_prefs", Context.MODE_PRIVATE)) }
    single { SdkRuntimeContext() }
    single { AppForegroundTracker(get(), get()) }
    // The factory's result is stored under the `StepsObserver` interface, so consumers resolve the
    // interface and never the concrete class.
    single<StepsObserver> { StepsObserverFactory.create(androidContext()) }
    // The `named(APP_SCOPE)` qualifier is required because all three scopes in `coroutineModule`
    // share the type `CoroutineScope`. A plain `get()` for a scope would not match any of them.
    single<BackgroundOrchestrator> { BackgroundOrchestratorImpl(androidContext(), get(named(APP_SCOPE)), get(), get(), get(), get(), get()) }
    single { HealthCheckManager(androidContext(), get(), get(), get()) }
    single<HealthCheckScheduler> { HealthCheckSchedulerImpl(androidContext(), get()) }
    single<OSTAnalyticsHandler> { AnalyticsImpl(androidContext(), get()) }
    single<DeviceInfoProvider> { DeviceInfoProviderImpl() }
    // The network logger objects below look up this handler each time they log, not when the
    // client is built.
    single<OSTLogHandler> { OSTLogger(androidContext(), get(), get()) }
    single<OSTBackgroundRecorder> { OSTBackgroundRecorderImpl(androidContext(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // Each `get()` fills one constructor parameter in order, so adding or removing a parameter in
    // `AuthenticationImpl` needs the same change here.
    single<Authentication> { AuthenticationImpl(androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // Of the thirteen arguments, the twelfth is the application scope and must keep its qualifier.
    // The other `get()` calls are matched by type.
    single<Recorder> {
        RecorderImpl(
            androidContext(),
            get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(),
            get(named(APP_SCOPE)),
            get()
        )
    }
}

val soundRecordingModule = module {
    // `factory` creates a new `SoundRecorderImpl` on every lookup, so callers never share recorder
    // state, unlike the singletons elsewhere.
    factory<SoundRecorder> { SoundRecorderImpl(androidContext(), get()) }
}

/**
 * DI module containing the application-level CoroutineScopes.
 */
val coroutineModule = module {
    // Application-level coroutine scope (Default dispatcher)
    single(named(APP_SCOPE)) { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    // Database coroutine scope (IO dispatcher)
    single(named(DATABASE_SCOPE)) { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    // Network coroutine scope (IO dispatcher)
    single(named(NETWORK_SCOPE)) { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
}

/**
 * DI module containing database-related dependencies.
 */
val databaseModule = module {

    // There is one database instance, and all four DAOs below come from it. With destructive
    // fallback, a schema version change that has no migration drops and recreates the tables, so
    // locally stored data is lost.
    single {
        Room.databaseBuilder(
            androidContext(),
            AppDatabase::class.java,
            "onestep_sdk.db"
        )
            .addCallback(RoomCallback(get()))
            .fallbackToDestructiveMigration()
            .build()
    }

    // Each DAO is a singleton tied to the shared database, so `RoomLocalDataSource` and other
    // consumers use the same connection pool.
    single { get<AppDatabase>().stepDataDao() }

    single { get<AppDatabase>().bgSampleDao() }

    single { get<AppDatabase>().analyzedBgSampleDao() }

    single { get<AppDatabase>().motionMeasurementDao() }
}

/**
 * DI module containing network-related dependencies.
 */
val networkModule = module {
    // API client
    single<HttpClient>(named(ON_STEP_CLIENT)) {
        // This client serves the API calls. Requests, connects and socket inactivity each time out
        // at `TIMEOUT_MILLIS`, which is 30000 ms, or 30 s.
        HttpClient(OkHttp) {
            install(HttpTimeout) {
                requestTimeoutMillis = TIMEOUT_MILLIS
                connectTimeoutMillis = TIMEOUT_MILLIS
                socketTimeoutMillis = TIMEOUT_MILLIS
            }
            install(Logging) {
                // At INFO level, Ktor logs request and response lines without headers or bodies,
                // so the bearer token set below is not written to the logs.
                level = LogLevel.INFO
                logger = object : Logger {
                    override fun log(message: String) {
                        // The handler is fetched through the captured Koin scope on each message,
                        // which avoids a creation-time dependency from the client on the logger.
                        val logger = get<OSTLogHandler>()
                        logger.d("NetworkLogs", message)
                    }
                }
            }
            install(ContentNegotiation) {
                json(
                    Json {
                        // Response fields that the models do not declare are skipped rather than
                        // failing decoding, so the server can add fields without breaking older
                        // SDK builds.
                        ignoreUnknownKeys = true
                    },
                    contentType = ContentType.Application.Json
                )
            }
            // This block runs for every request, so values read from preferences here are current.
            // For example, a token saved after the client was built is sent on the next call.
            defaultRequest {
                val userAgent =
                    "OneStepSDK/1.7.0-alpha04 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER})"
                val preferenceManager = get<PreferenceManager>()

                header("User-Agent", userAgent)
                // If no device id is stored, the header is still sent, but with an empty value.
                header("Device-uuid", preferenceManager.getDeviceId() ?: "")

                // The Authorization header is added only when a token exists. Before a token is
                // saved, requests go out without credentials.
                preferenceManager.getApiToken()?.let { token ->
                    header(HttpHeaders.Authorization, "Bearer $token")
                }
            }
        }
    }

    // S3 client (long timeouts, no Authorization header)
    single<HttpClient>(named(S3_CLIENT)) {
        // This second client has the same setup as the API client, but with longer timeouts and no
        // Authorization header.
        HttpClient(OkHttp) {
            // Effective limits: the whole request gets 120 s, and the connect phase and socket
            // inactivity get 60 s each.
            install(HttpTimeout) {
                // The values are 120000 ms for the whole request and 60000 ms each for connect and
                // socket inactivity.
                requestTimeoutMillis = S3_REQUEST_TIMEOUT_MILLIS
                connectTimeoutMillis = S3_CONNECT_TIMEOUT_MILLIS
                socketTimeoutMillis = S3_SOCKET_TIMEOUT_MILLIS
            }
            install(Logging) {
                level = LogLevel.INFO
                logger = object : Logger {
                    override fun log(message: String) {
                        val logger = get<OSTLogHandler>()
                        logger.d("NetworkLogs", message)
                    }
                }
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
                val userAgent =
                    "OneStepSDK/1.7.0-alpha04 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER})"

                header("User-Agent", userAgent)
                // The device id is read from preferences on each request, as in the API client.
                header("Device-uuid", get<PreferenceManager>().getDeviceId() ?: "")
            }
        }
    }
}

/**
 * These scope names are public so other modules can resolve the shared scopes with `named(...)`.
 * Renaming one breaks every lookup that uses the old string.
 */
const val APP_SCOPE = "appScope"
const val DATABASE_SCOPE = "databaseScope"
const val NETWORK_SCOPE = "networkScope"

/**
 * The client names are private, so only definitions in this file can resolve the two HTTP clients.
 */
private const val ON_STEP_CLIENT = "oneStepClient"
private const val S3_CLIENT = "s3Client"
private const val ONE_STEP_SDK_DB = "onestep_sdk.db"

/**
 * All timeouts are in milliseconds. Thirty seconds applies to the API client, and the S3 values
 * allow longer transfers.
 */
private const val TIMEOUT_MILLIS = 30000L
private const val S3_CONNECT_TIMEOUT_MILLIS = 60000L
private const val S3_SOCKET_TIMEOUT_MILLIS = 60000L
private const val S3_REQUEST_TIMEOUT_MILLIS = 120000L

/**
 * DI module containing repository dependencies.
 */
val repositoryModule = module {

    single<WalkingBoutsRepository> { WalkingBoutsRepositoryImpl(get(), get()) }

    // Data sources
    single<LocalDataSource> { RoomLocalDataSource(get(), get(), get(), get(), get()) }
    // The base URL is resolved only once, when this singleton is first created. A custom endpoint
    // stored later has no effect on the existing `KtorDataSource` until the process restarts. If
    // no custom endpoint is set, the built-in API URL is used.
    single<RemoteDataSource> {
        val preferenceManager = get<PreferenceManager>()
        val httpClient = get<HttpClient>(named(ON_STEP_CLIENT))
        val s3Client = get<HttpClient>(named(S3_CLIENT))
        val baseUrl = preferenceManager.getCustomEndPoint() ?: "https://app.motionsdk.example/api/"

        // The data source receives both clients, so it can choose per call between the
        // authenticated API client and the S3 client.
        KtorDataSource(httpClient, s3Client, baseUrl, get(), get())
    }
    // This repository and the next each take six type-matched dependencies. Their constructor
    // order must stay in step with these `get()` counts.
    single<BgRepository> { BgRepositoryImpl(get(), get(), get(), get(), get(), get()) }
    single<MotionMeasurementRepository> { MotionMeasurementRepositoryImpl(get(), get(), get(), get(), get(), get()) }

    // Config repository
    single<ConfigRepository> {
        // The config repository runs its work on the network scope, which uses the IO dispatcher
        // under a `SupervisorJob`, so one failed child does not cancel the others.
        ConfigRepositoryImpl(
            androidContext(),
            get(), get(), get(), get(), get(), get(), get(),
            get(named(NETWORK_SCOPE))
        )
    }

    // WorkManager instance
    single { WorkManager.getInstance(androidContext()) }

    // Auth repository
    single<AuthRepository> { AuthRepositoryImpl(androidContext(), get(), get(), get(), get()) }

    // File handler
    single<FileHandler> { FileHandlerImpl(androidContext(), get()) }

    // Service manager
    single<ServiceManager> { ServiceManagerImpl(androidContext()) }

    // Wake lock manager for device wake locks
    single<WakeLockManager> { WakeLockManagerImpl(androidContext()) }

    // Sensor manager
    single<SensorManager> { SensorManagerImpl(androidContext()) }

    // Vibration manager
    single<VibrationManager> { VibrationManagerImpl(androidContext()) }

    // Permissions manager
    single<PermissionsManager> { PermissionsManagerImpl(androidContext()) }

    // Motion Repository
    single<MotionRepository> { MotionRepositoryImpl(get()) }

    // KeepAliveManager
    single<KeepAliveManager> { KeepAliveManagerImpl(androidContext(), get(), get(), get(), get(), get()) }
}

/**
 * The sync scheduler is in its own module, which must be loaded with the rest for the scheduler's
 * dependency to resolve.
 */
val syncModule = module {
    // The scheduler receives the application context explicitly, so this long-lived singleton
    // holds no shorter-lived context.
    single { SyncScheduler(androidContext().applicationContext, get()) }
}
