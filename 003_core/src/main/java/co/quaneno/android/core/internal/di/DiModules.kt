/*
 * Builds the SDK's object graph as Koin modules: app services, coroutine scopes, Ktor HTTP
 * clients, repositories, sync, and the Room database with its DAOs. Definitions are lazy, so each
 * `single` lambda runs once, on the first `get`, and resolves its own dependencies by type or by a
 * `named` qualifier. Every module here must be loaded together, because definitions reach across
 * modules. For example, BackgroundOrchestrator needs the app scope from coroutineModule, and
 * Authentication needs DAOs from databaseModule. The three HTTP clients differ only in timeouts,
 * log tag, headers and auth handling, and they share PreferenceManager and OSTLogHandler from the
 * graph.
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
import co.quaneno.android.core.internal.background.stepsObserver.SensorBasedStepsObserver
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.datastore.AnalyticsCredentialsDataStore
import co.quaneno.android.core.internal.data.datasources.local.room.AppDatabase
import co.quaneno.android.core.internal.data.datasources.local.room.EventsDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.RoomCallback
import co.quaneno.android.core.internal.data.datasources.local.room.RoomEventsDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.RoomLocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.ktor.AnalyticsAuthPlugin
import co.quaneno.android.core.internal.data.datasources.remote.ktor.AnalyticsAuthPluginConfig
import co.quaneno.android.core.internal.data.datasources.remote.ktor.KtorDataSource
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.provider.DeviceInfoProviderImpl
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepository
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepositoryImpl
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
import co.quaneno.android.core.internal.logging.storage.EventStorage
import co.quaneno.android.core.internal.logging.storage.EventStorageImpl
import co.quaneno.android.core.internal.logging.writers.EventJsonlWriter
import co.quaneno.android.core.internal.logging.writers.EventJsonlWriterImpl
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
import co.quaneno.android.core.internal.utils.HeartbeatManager
import co.quaneno.android.core.internal.utils.HeartbeatManagerImpl
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.internal.utils.ServiceManager
import co.quaneno.android.core.internal.utils.ServiceManagerImpl
import co.quaneno.android.core.internal.utils.SoundRecorder
import co.quaneno.android.core.internal.utils.SoundRecorderImpl
import co.quaneno.android.core.internal.utils.featureFlag.FeatureFlagManager
import co.quaneno.android.core.internal.utils.featureFlag.FeatureFlagManagerImpl
import co.quaneno.android.core.internal.utils.files.FileHandler
import co.quaneno.android.core.internal.utils.files.FileHandlerImpl
import co.quaneno.android.core.internal.utils.permissions.PermissionsManager
import co.quaneno.android.core.internal.utils.permissions.PermissionsManagerImpl
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.android.Android
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

// Koin module definitions for the SDK's dependency injection.
const val APP_SCOPE = "appScope"
/**
 * Qualifier values for the coroutine scopes. createRecorder and createConfigRepository pass the
 * same strings as literals, so a renamed value has to be changed there too.
 */
const val DATABASE_SCOPE = "databaseScope"
const val NETWORK_SCOPE = "networkScope"

/**
 * Qualifier values for the HttpClient singletons. networkModule and the RemoteDataSource
 * definition use the same strings as literals, so both places must stay in step.
 */
private const val S3_CLIENT = "s3Client"
private const val ON_STEP_CLIENT = "oneStepClient"
private const val ANALYTICS_CLIENT = "analyticsClient"

private const val ONE_STEP_SDK_DB = "onestep_sdk.db"

private const val TIMEOUT_MILLIS = 30000L

/**
 * These are the 60 s connect and socket limits for the s3Client. configureLongHttpTimeout applies
 * them.
 */
private const val S3_CONNECT_TIMEOUT_MILLIS = 60000L
private const val S3_SOCKET_TIMEOUT_MILLIS = 60000L
private const val S3_REQUEST_TIMEOUT_MILLIS = 120000L

/**
 * `factory` builds a new SoundRecorderImpl on every `get`, unlike the singletons elsewhere.
 * RecorderImpl is a single, so it keeps the instance it got when it was first built.
 */
val soundRecordingModule = module {
    factory<SoundRecorder> {
        SoundRecorderImpl(androidContext(), get<OSTLogHandler>())
    }
}

val appModule = module {
    // A single PreferenceManager over the private "core_prefs" file is shared by the whole graph.
    // The HTTP default-request blocks read deviceId and apiToken from this instance.
    single<PreferenceManager> {
        val sharedPrefs =
            androidContext().getSharedPreferences("core_prefs", Context.MODE_PRIVATE)
        PreferenceManager(sharedPrefs)
    }

    single<FeatureFlagManager> {
        // Flags live in their own private prefs file, so their keys cannot collide with those in
        // core_prefs.
        val sharedPrefs = androidContext().getSharedPreferences("feature_flags", Context.MODE_PRIVATE)
        FeatureFlagManagerImpl(sharedPrefs)
    }

    // One SdkRuntimeContext is shared by every consumer, including OSTLogger.
    single<SdkRuntimeContext> {
        SdkRuntimeContext()
    }

    single<AppForegroundTracker> { AppForegroundTracker(get<PreferenceManager>(), get<OSTLogHandler>()) }

    // The inactivity timeout is 15 * 1000 = 15000 ms, which is 15 seconds.
    single<StepsObserver> {
        SensorBasedStepsObserver(
            androidContext(),
            inactivityTimeoutMs = 15 * 1000L,
        )
    }

    // The orchestrator runs its work on the app scope (Dispatchers.Default with a SupervisorJob).
    // Its recorder, steps observer and health-check scheduler are resolved on first use, so
    // appModule and coroutineModule must both be loaded before it is requested.
    single<BackgroundOrchestrator> {
        BackgroundOrchestratorImpl(
            androidContext(),
            get<CoroutineScope>(named(APP_SCOPE)),
            get<OSTBackgroundRecorder>(),
            get<OSTLogHandler>(),
            get<PreferenceManager>(),
            get<StepsObserver>(),
            get<HealthCheckScheduler>(),
        )
    }

    // These definitions delegate to the Scope extension factories below and forward the Koin
    // ParametersHolder. Each one is a single, so its object is built once, on first request.
    single<HealthCheckManager> { createHealthCheckManager(it) }
    single<HealthCheckScheduler> { createHealthCheckScheduler(it) }
    single<OSTAnalyticsHandler> { createAnalyticsHandler(it) }
    single<DeviceInfoProvider> { createDeviceInfoProvider(it) }
    single<OSTLogHandler> { createLogHandler(it) }
    single<OSTBackgroundRecorder> { createBackgroundRecorder(it) }
    single<Authentication> { createAuthentication(it) }
    single<Recorder> { createRecorder(it) }
}

/**
 * Each scope gets its own SupervisorJob, so a failed child coroutine does not cancel its siblings
 * or the scope. Cancelling the DB scope does not touch the network scope, even though both
 * dispatch on the IO pool.
 */
val coroutineModule = module {
    // Named scope: App
    single<CoroutineScope>(named(APP_SCOPE)) {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    // Named scope: DB
    single<CoroutineScope>(named(DATABASE_SCOPE)) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    // NetworkScope
    single<CoroutineScope>(named(NETWORK_SCOPE)) {
        CoroutineScope(
            SupervisorJob() +
                    Dispatchers.IO
        )
    }
}

// Factory functions that build the health check, analytics, logging, background recording,
// authentication and recorder objects from the Koin scope.
private fun Scope.createHealthCheckManager(it: ParametersHolder): HealthCheckManager =
    HealthCheckManager(
        context = androidContext(),
        syncScheduler = get(),
        logger = get(),
        preferenceManager = get()
    )

/**
 * The scheduler only needs a context and the logger. HealthCheckManager, by contrast, also pulls
 * SyncScheduler from syncModule.
 */
private fun Scope.createHealthCheckScheduler(it: ParametersHolder): HealthCheckScheduler =
    HealthCheckSchedulerImpl(
        context = androidContext(),
        logger = get()
    )

/**
 * The unnamed `get()` is resolved by the type of AnalyticsImpl's second constructor parameter.
 */
private fun Scope.createAnalyticsHandler(it: ParametersHolder): OSTAnalyticsHandler =
    AnalyticsImpl(androidContext(), get())

private fun Scope.createDeviceInfoProvider(it: ParametersHolder): DeviceInfoProvider =
    DeviceInfoProviderImpl()

/**
 * OSTLogger is the OSTLogHandler that nearly every other definition resolves. Its own
 * dependencies, PreferenceManager and SdkRuntimeContext, must therefore never come to require
 * OSTLogHandler, or resolution would recurse.
 */
private fun Scope.createLogHandler(it: ParametersHolder): OSTLogHandler = OSTLogger(
    context = androidContext(),
    preferenceManager = get(),
    runtimeContext = get()
)

/**
 * Each named argument is resolved by its parameter type. The bgRepo, serviceManager, sensorManager
 * and wakeLockManager arguments come from repositoryModule, so that module must be loaded
 * alongside appModule.
 */
private fun Scope.createBackgroundRecorder(it: ParametersHolder): OSTBackgroundRecorder {
    return OSTBackgroundRecorderImpl(
        appContext = androidContext(),
        bgRepo = get(),
        logger = get(),
        analytics = get(),
        serviceManager = get(),
        sensorManager = get(),
        wakeLockManager = get(),
        fileProvider = get(),
        prefs = get()
    )
}

/**
 * Besides repositories, this takes three DAOs straight from databaseModule. The first resolution
 * of Authentication therefore triggers the Room database build if nothing has built it yet.
 */
private fun Scope.createAuthentication(it: ParametersHolder): Authentication = AuthenticationImpl(
    appContext = androidContext(),
    authRepo = get(),
    configRepo = get(),
    logger = get(),
    preferenceManager = get(),
    motionMeasurementDao = get(),
    bgDao = get(),
    analyzedBgSampleDao = get(),
    healthCheckScheduler = get(),
    analyticsCredentialsRepository = get()
)

/**
 * `named("appScope")` has the same value as APP_SCOPE, so the recorder receives the
 * Default-dispatcher app scope from coroutineModule.
 */
private fun Scope.createRecorder(it: ParametersHolder): Recorder = RecorderImpl(
    appContext = androidContext(),
    motionMeasurementRepository = get(),
    logger = get(),
    analytics = get(),
    serviceManager = get(),
    wakeLockManager = get(),
    sensorManager = get(),
    vibrationManager = get(),
    fileHandler = get(),
    preferencesManager = get(),
    soundRecorder = get(),
    applicationScope = get(named("appScope")),
    appForegroundTracker = get(),
)

// Ktor HttpClient factories for the network and analytics clients, with their plugin
// configuration functions.

//region HTTP Client Configuration Functions

private fun configureContentNegotiation(config: ContentNegotiationConfig) {
    // The configured Json is registered for application/json bodies only. Other content types are
    // not handled by this converter.
    config.json(
        Json {
            configureJson(this)
        },
        contentType = ContentType.Application.Json
    )
}

/**
 * Builds the headers for the oneStepClient. The user agent embeds the OS release and manufacturer,
 * so a release "14" and manufacturer "M" give a string ending "(Android 14; M)". Ktor's
 * defaultRequest runs this block for each request, so tokens and device IDs saved after the client
 * was built are still picked up.
 */
private fun configureDefaultRequest(scope: Scope, request: DefaultRequest.DefaultRequestBuilder) {
    val osVersion = Build.VERSION.RELEASE
    val manufacturer = Build.MANUFACTURER
    val userAgent = "OneStepSDK/1.7.5 (Android $osVersion; $manufacturer)"
    val preferenceManager: PreferenceManager = scope.get()

    request.header(HttpHeaders.UserAgent, userAgent)
    // A null deviceId sends the header with an empty value rather than omitting it.
    request.header("Device-uuid", preferenceManager.deviceId ?: "")

    // The Bearer header is added only when a token is stored. This client is the only one of the
    // three that sends it.
    preferenceManager.apiToken?.let { token ->
        request.header(HttpHeaders.Authorization, "Bearer $token")
    }
}

/**
 * Timeouts come from configureTimeouts (30 s each), logs go to the "NetworkLogs" tag, JSON ignores
 * unknown keys, and default headers include the optional Bearer token.
 */
private fun configureHttpClient(scope: Scope, client: HttpClientConfig<*>) {
    client.apply {
        install(HttpTimeout) {
            configureTimeouts(this)
        }

        install(Logging) {
            scope.configureLogging(this)
        }

        install(ContentNegotiation) {
            configureContentNegotiation(this)
        }

        defaultRequest {
            configureDefaultRequest(scope, this)
        }
    }
}

private fun createHttpClient(scope: Scope, parameters: ParametersHolder): HttpClient {
    // Each client is built on the OkHttp engine. The client is created once, because its Koin
    // definition is a single.
    return HttpClient(OkHttp.create()) {
        configureHttpClient(scope, this)
    }
}

//endregion

//region Network Client Configuration Functions

private fun configureLongHttpTimeout(config: HttpTimeoutConfig) {
    // The request timeout caps the whole call at 120 s (120000 ms), while the socket may stay
    // idle for up to 60 s.
    config.requestTimeoutMillis = S3_REQUEST_TIMEOUT_MILLIS
    config.connectTimeoutMillis = S3_CONNECT_TIMEOUT_MILLIS
    config.socketTimeoutMillis = S3_SOCKET_TIMEOUT_MILLIS
}

/**
 * LogLevel.INFO makes Ktor log request and response lines without headers or bodies, so header
 * values such as Device-uuid are kept out of the log. The handler is looked up on every message,
 * and it returns the same singleton each time.
 */
private fun configureNetworkLogging(scope: Scope, config: LoggingConfig) {
    config.level = LogLevel.INFO
    config.logger = object : Logger {
        override fun log(message: String) {
            val ostLogHandler: OSTLogHandler = scope.get()
            ostLogHandler.d("NetworkLogs", message)
        }
    }
}

/**
 * With ignoreUnknownKeys, response fields that the models do not declare are skipped instead of
 * failing decoding.
 */
private fun configureNetworkJson(builder: kotlinx.serialization.json.JsonBuilder) {
    builder.ignoreUnknownKeys = true
}

private fun configureNetworkContentNegotiation(config: ContentNegotiationConfig) {
    config.json(
        Json {
            configureNetworkJson(this)
        },
        contentType = ContentType.Application.Json
    )
}

/**
 * Unlike the oneStepClient, this client adds only the user agent and Device-uuid headers, with no
 * Authorization header.
 */
private fun configureNetworkDefaultRequest(scope: Scope, request: DefaultRequest.DefaultRequestBuilder) {
    val osVersion = Build.VERSION.RELEASE
    val manufacturer = Build.MANUFACTURER
    val userAgent = "OneStepSDK/1.7.5 (Android $osVersion; $manufacturer)"

    request.header(HttpHeaders.UserAgent, userAgent)
    val preferenceManager: PreferenceManager = scope.get()
    request.header("Device-uuid", preferenceManager.deviceId ?: "")
}

/**
 * This has the same plugin set as configureHttpClient, but with the longer 60/60/120 s timeouts
 * and a logger that fetches the handler through the plain Scope parameter.
 */
private fun configureNetworkHttpClient(scope: Scope, client: HttpClientConfig<*>) {
    client.apply {
        install(HttpTimeout) {
            configureLongHttpTimeout(this)
        }

        install(Logging) {
            configureNetworkLogging(scope, this)
        }

        install(ContentNegotiation) {
            configureNetworkContentNegotiation(this)
        }

        defaultRequest {
            configureNetworkDefaultRequest(scope, this)
        }
    }
}

/**
 * This builds the client registered as "s3Client", which KtorDataSource receives as s3HttpClient.
 */
private fun createNetworkHttpClient(scope: Scope, parameters: ParametersHolder): HttpClient {
    return HttpClient(OkHttp.create()) {
        configureNetworkHttpClient(scope, this)
    }
}

//endregion

//region Analytics Client Configuration Functions

private fun configureAnalyticsHttpTimeout(config: HttpTimeoutConfig) {
    // The analytics client uses 30 s (30000 ms) for all three timeouts, a quarter of the network
    // client's request limit.
    config.requestTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
    config.connectTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
    config.socketTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
}

/**
 * A separate "AnalyticsClient" tag keeps this client's log lines apart from the "NetworkLogs"
 * lines of the other two clients.
 */
private fun configureAnalyticsLogging(scope: Scope, config: LoggingConfig) {
    config.level = LogLevel.INFO
    config.logger = object : Logger {
        override fun log(message: String) {
            val ostLogHandler: OSTLogHandler = scope.get()
            ostLogHandler.d("AnalyticsClient", message)
        }
    }
}

private fun configureAnalyticsJson(builder: kotlinx.serialization.json.JsonBuilder) {
    builder.ignoreUnknownKeys = true
}

private fun configureAnalyticsContentNegotiation(config: ContentNegotiationConfig) {
    config.json(
        Json {
            configureAnalyticsJson(this)
        },
        contentType = ContentType.Application.Json
    )
}

/**
 * The auth plugin receives the same singleton credential repository and logger as the rest of the
 * graph. The 300 s buffer equals five minutes.
 */
private fun configureAnalyticsAuth(scope: Scope, config: AnalyticsAuthPluginConfig) {
    config.repository = scope.get<AnalyticsCredentialsRepository>()
    config.logger = scope.get<OSTLogHandler>()
    config.refreshBufferSeconds = 300L
}

/**
 * No Bearer token is added here. Credentials for this client come through AnalyticsAuthPlugin
 * instead.
 */
private fun configureAnalyticsDefaultRequest(scope: Scope, request: DefaultRequest.DefaultRequestBuilder) {
    val osVersion = Build.VERSION.RELEASE
    val manufacturer = Build.MANUFACTURER
    val userAgent = "OneStepSDK/1.7.5 (Android $osVersion; $manufacturer)"
    val preferenceManager: PreferenceManager = scope.get()

    request.header(HttpHeaders.UserAgent, userAgent)
    request.header("Device-uuid", preferenceManager.deviceId ?: "")
}

/**
 * This is the only client that installs AnalyticsAuthPlugin. Apart from that, its setup mirrors
 * the other two clients, with 30 s timeouts.
 */
private fun configureAnalyticsHttpClient(scope: Scope, client: HttpClientConfig<*>) {
    client.apply {
        install(HttpTimeout) {
            configureAnalyticsHttpTimeout(this)
        }

        install(Logging) {
            configureAnalyticsLogging(scope, this)
        }

        install(ContentNegotiation) {
            configureAnalyticsContentNegotiation(this)
        }

        install(AnalyticsAuthPlugin) {
            configureAnalyticsAuth(scope, this)
        }

        defaultRequest {
            configureAnalyticsDefaultRequest(scope, this)
        }
    }
}

private fun createAnalyticsHttpClient(scope: Scope, parameters: ParametersHolder): HttpClient {
    return HttpClient(OkHttp.create()) {
        configureAnalyticsHttpClient(scope, this)
    }
}

//endregion

val networkModule =
    module {
        // The qualifiers must match the strings the consumers request. RemoteDataSource asks for
        // "oneStepClient" and "s3Client" by these exact values.
        single<HttpClient>(named("oneStepClient")) { createHttpClient(this, it) }
        single<HttpClient>(named("s3Client")) { createNetworkHttpClient(this, it) }
        single<HttpClient>(named("analyticsClient")) { createAnalyticsHttpClient(this, it) }
    }
internal val repositoryModule =
    module {
        single<WalkingBoutsRepository> {
            WalkingBoutsRepositoryImpl(
                localDataSource = get(),
                logger = get(),
            )
        }

        // All five DAOs come from databaseModule and share one AppDatabase instance.
        single<LocalDataSource> {
            RoomLocalDataSource(
                stepDataDao = get(),
                bgSampleDao = get(),
                analyzedBgSampleDao = get(),
                motionMeasurementDao = get(),
                dailyBackgroundMeasurementDao = get(),
                logger = get(),
            )
        }

        single<EventsDataSource> {
            RoomEventsDataSource(
                analyticsEventDao = get(),
                logger = get(),
            )
        }

        // EventStorageImpl stores events through the EventsDataSource single above, which wraps
        // analyticsEventDao.
        single<EventStorage> {
            EventStorageImpl(
                eventsDataSource = get(),
                logger = get(),
            )
        }

        // The baseUrl value is computed once, when this singleton is first resolved. A
        // customEndPoint saved later is not passed as baseUrl to the KtorDataSource that already
        // exists.
        single<RemoteDataSource> {
            val preferenceUtils = get<PreferenceManager>()
            KtorDataSource(
                httpClient = get(named("oneStepClient")),
                s3HttpClient = get(named("s3Client")),
                // Falls back to the default API endpoint when no custom one is set
                baseUrl = preferenceUtils.customEndPoint ?: "https://service.example/api/",
                logger = get(),
                preferenceManager = get(),
            )
        }

        // The background repository combines the Room-backed local source and the Ktor remote
        // source, so resolving it builds the database and both HTTP clients it uses.
        single<BgRepository> {
            BgRepositoryImpl(
                localDataSource = get(),
                remoteDataSource = get(),
                preferenceManager = get(),
                logger = get(),
                fileProvider = get(),
            )
        }

        // These are repository-level singletons, each delegating to a factory function below that
        // takes the Koin scope and parameters explicitly.
        single<MotionMeasurementRepository> { createMotionMeasurementRepository(this, it) }
        single<ConfigRepository> { createConfigRepository(this, it) }
        single<AnalyticsCredentialsDataStore> { createAnalyticsCredentialsDataStore(this, it) }
        single<AnalyticsCredentialsRepository> { createAnalyticsCredentialsRepository(this, it) }
        single<WorkManager> { createWorkManager(this, it) }
        single<AuthRepository> { createAuthRepository(this, it) }
        single<FileHandler> { createFileHandler(this, it) }
        single<EventJsonlWriter> { createEventJsonlWriter(this, it) }
        single<ServiceManager> { createServiceManager(this, it) }
        single<WakeLockManager> { createWakeLockManager(this, it) }
        single<SensorManager> { createSensorManager(this, it) }
        single<VibrationManager> { createVibrationManager(this, it) }
        single<PermissionsManager> { createPermissionsManager(this, it) }
        single<MotionRepository> { createMotionRepository(this, it) }
        single<HeartbeatManager> { createHeartbeatManager(this, it) }
    }

/**
 * The type is inferred as SyncScheduler. HealthCheckManager and ConfigRepository resolve it by
 * that type.
 */
val syncModule = module {
    // applicationContext is passed so the scheduler keeps the process-wide context rather than
    // whatever Context Koin was started with.
    single { SyncScheduler(androidContext().applicationContext, get<OSTLogHandler>()) }
}

// Private factory functions that build the repositories, managers and helpers
// registered as singletons in the Koin repository module.

private fun createMotionMeasurementRepository(scope: Scope, it: ParametersHolder): MotionMeasurementRepository {
    // Every argument is resolved by parameter type from the shared graph. The analytics argument
    // pulls appModule's OSTAnalyticsHandler.
    return MotionMeasurementRepositoryImpl(
        localDataSource = scope.get(),
        remoteDataSource = scope.get(),
        preferenceManager = scope.get(),
        logger = scope.get(),
        analytics = scope.get(),
        fileProvider = scope.get()
    )
}

private fun createConfigRepository(scope: Scope, it: ParametersHolder): ConfigRepository {
    val context = scope.androidContext()

    // The repository reaches into appModule for the BackgroundOrchestrator, and into syncModule
    // and repositoryModule for the scheduler and auth repository. `named("networkScope")` matches
    // NETWORK_SCOPE, so it gets the IO-dispatched network scope.
    return ConfigRepositoryImpl(
        appContext = context,
        remoteDataSource = scope.get(),
        syncScheduler = scope.get(),
        preferences = scope.get(),
        bgOrchestrator = scope.get(),
        logger = scope.get(),
        analytics = scope.get(),
        authRepository = scope.get(),
        networkScope = scope.get(named("networkScope"))
    )
}

private fun createAnalyticsCredentialsDataStore(scope: Scope, it: ParametersHolder): AnalyticsCredentialsDataStore {
    return AnalyticsCredentialsDataStore(scope.androidContext(), scope.get())
}

private fun createAnalyticsCredentialsRepository(scope: Scope, it: ParametersHolder): AnalyticsCredentialsRepository {
    // The three positional `get()` calls each infer their type from the matching constructor
    // parameter.
    return AnalyticsCredentialsRepositoryImpl(scope.get(), scope.get(), scope.get())
}

private fun createWorkManager(scope: Scope, it: ParametersHolder): WorkManager {
    // The WorkManager instance is obtained with the Koin Android context and then cached as a
    // single.
    return WorkManager.getInstance(scope.androidContext())
}

private fun createAuthRepository(scope: Scope, it: ParametersHolder): AuthRepository {
    // The remoteDateSource argument receives the RemoteDataSource single, whose clients take the
    // shared PreferenceManager.
    return AuthRepositoryImpl(
        context = scope.androidContext(),
        preferenceManager = scope.get(),
        remoteDateSource = scope.get(),
        logger = scope.get(),
        deviceInfoProvider = scope.get()
    )
}

private fun createFileHandler(scope: Scope, it: ParametersHolder): FileHandler {
    return FileHandlerImpl(scope.androidContext(), scope.get())
}

private fun createEventJsonlWriter(scope: Scope, it: ParametersHolder): EventJsonlWriter {
    // The size cap of 10 * 1024 * 1024 comes to 10485760 bytes.
    return EventJsonlWriterImpl(
        context = scope.androidContext(),
        logger = scope.get(),
        // 10 MiB
        maxFileSizeBytes = 10485760L
    )
}

private fun createServiceManager(scope: Scope, it: ParametersHolder): ServiceManager {
    return ServiceManagerImpl(scope.androidContext(), scope.get())
}

private fun createWakeLockManager(scope: Scope, it: ParametersHolder): WakeLockManager {
    return WakeLockManagerImpl(scope.androidContext())
}

private fun createSensorManager(scope: Scope, it: ParametersHolder): SensorManager {
    return SensorManagerImpl(scope.androidContext())
}

private fun createVibrationManager(scope: Scope, it: ParametersHolder): VibrationManager {
    return VibrationManagerImpl(scope.androidContext())
}

private fun createPermissionsManager(scope: Scope, it: ParametersHolder): PermissionsManager {
    return PermissionsManagerImpl(scope.androidContext())
}

private fun createMotionRepository(scope: Scope, it: ParametersHolder): MotionRepository {
    return MotionRepositoryImpl(scope.get())
}

/**
 * Five dependencies are resolved positionally, each by the type of its constructor parameter.
 */
private fun createHeartbeatManager(scope: Scope, it: ParametersHolder): HeartbeatManager {
    return HeartbeatManagerImpl(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )
}

/**
 * The database is built lazily, on the first request for AppDatabase or any DAO. With
 * fallbackToDestructiveMigration, a schema version change that has no migration path drops and
 * recreates the tables, so any locally stored samples and events are lost.
 */
val databaseModule = module {
    single {
        Room.databaseBuilder(
            androidContext(), AppDatabase::class.java, "onestep_sdk.db"
        ).addCallback(RoomCallback(get()))
            .fallbackToDestructiveMigration()
            .build()
    }

    // Each DAO is cached as its own single, and all of them come from the one AppDatabase instance
    // above.
    single { get<AppDatabase>().stepDataDao() }
    single { get<AppDatabase>().bgSampleDao() }
    single { get<AppDatabase>().analyzedBgSampleDao() }
    single { get<AppDatabase>().motionMeasurementDao() }
    single { get<AppDatabase>().analyticsEventDao() }
    single { get<AppDatabase>().dailyBackgroundMeasurementDao() }
}

/**
 * All three limits are 30 seconds for the oneStepClient. configureHttpClient installs them through
 * HttpTimeout.
 */
private fun configureTimeouts(config: HttpTimeoutConfig) {
    config.requestTimeoutMillis = 30_000
    config.connectTimeoutMillis = 30_000
    config.socketTimeoutMillis = 30_000
}

/**
 * Because this is a Scope extension, `get` resolves the logger from the same Koin scope that built
 * the client.
 */
private fun Scope.configureLogging(config: LoggingConfig) {
    config.level = LogLevel.INFO
    config.logger = object : Logger {
        override fun log(message: String) {
            // Forward Ktor's network log lines to the SDK log handler
            get<OSTLogHandler>().d("NetworkLogs", message)
        }
    }
}

/**
 * This is the Json setup for the oneStepClient. Unknown response keys are ignored, matching the
 * other two clients.
 */
private fun configureJson(builder: JsonBuilder) {
    builder.ignoreUnknownKeys = true
}
