/*
 * Declares Koin modules for a Room database and for the HTTP clients that reach S3 and the OneStep
 * API. The database module builds one database with a chain of migrations and takes its DAOs from
 * it. The first network module builds two OkHttp clients, told apart by qualifier, and builds an
 * ApiClient on the API client. A second network module builds a cookie-aware client on the Android
 * engine, with logging, call events and two session interceptors that share one
 * SessionStateManager.
 */
package co.quaneno.android.core.common.di

import android.content.Context
import androidx.room.Room
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BackgroundOrchestratorImpl
import co.quaneno.android.core.monitoring.background.stepsObserver.SensorBasedStepsObserver
import co.quaneno.android.core.monitoring.background.stepsObserver.StepsObserver
import co.quaneno.android.core.monitoring.watchdog.HealthCheckManager
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.monitoring.watchdog.HealthCheckSchedulerImpl
import co.quaneno.android.core.motionLab.recorder.SoundRecorder
import co.quaneno.android.core.motionLab.recorder.SoundRecorderImpl
import co.quaneno.android.core.platform.AppForegroundTracker
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asExecutor
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import co.quaneno.android.core.common.data.datasources.local.room.AppDatabase
import co.quaneno.android.core.common.data.datasources.local.room.MIGRATION_32_33
import co.quaneno.android.core.common.data.datasources.local.room.MIGRATION_33_34
import co.quaneno.android.core.common.data.datasources.local.room.RoomCallback
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthSuccessInterceptor
import co.quaneno.android.core.common.data.datasources.remote.ktor.CookiesStorageImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.ExtCookiesStorage
import co.quaneno.android.core.common.data.datasources.remote.ktor.NetworkCallEvent
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionStateManager
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionStateManagerImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.UnauthorizedInterceptor
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import io.ktor.client.plugins.cookies.HttpCookies

// Kept out of the build: the database and network modules of an older version, moved here from DiModules.kt.
// They name classes that exist nowhere in this program (OneStepSdkDatabase, its DAOs and migrations, ApiClient,
// ApiService); the current ones are databaseModule and networkModule in DiModules.kt.

private const val S3_CLIENT = "s3Client"
/**
 * The ApiClient definition looks up its HttpClient by this qualifier, so both uses must keep the
 * same name.
 */
private const val ONE_STEP_CLIENT = "oneStepClient"
/**
 * Changing this file name makes Room open a new, empty database under the new name.
 */
private const val ONE_STEP_SDK_DB = "onestep_sdk.db"

/**
 * Used for both the connect and the read timeout of the OneStep API client.
 */
private const val TIMEOUT_MILLIS = 30_000L

// S3-specific timeout values
private const val S3_CONNECT_TIMEOUT_MILLIS = 60_000L      // 60 seconds
private const val S3_SOCKET_TIMEOUT_MILLIS = 60_000L       // 60 seconds
/**
 * The OkHttp engine also uses this value for its read and write timeouts, not the 60-second socket
 * value.
 */
private const val S3_REQUEST_TIMEOUT_MILLIS = 120_000L     // 120 seconds

val databaseModule = module {
    // Room applies these migrations in sequence, from version 6 up to version 15. If a stored
    // version has no migration path, Room fails when it opens the database. Queries run on threads
    // of the IO dispatcher.
    single<OneStepSdkDatabase> {
        Room.databaseBuilder(
            androidContext(),
            OneStepSdkDatabase::class.java,
            ONE_STEP_SDK_DB
        )
        .addMigrations(
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13,
            MIGRATION_13_14,
            MIGRATION_14_15
        )
        .setQueryExecutor(Dispatchers.IO.asExecutor())
        .build()
    }

    // Each DAO is a singleton taken from the one database singleton, so every DAO uses the same
    // database instance.
    single<ActivityDao> { get<OneStepSdkDatabase>().activityDao() }
    single<StepsDao> { get<OneStepSdkDatabase>().stepsDao() }
    single<RegistrationStateDao> { get<OneStepSdkDatabase>().registrationStateDao() }
}

val networkModule = module {
    // HTTP Client for S3 uploads
    single<HttpClient>(named(S3_CLIENT)) {
        // The engine timeouts and the HttpTimeout plugin below both apply to each call, and
        // whichever limit is reached first ends the call.
        HttpClient(OkHttp) {
            engine {
                config {
                    connectTimeout(Duration.ofMillis(S3_CONNECT_TIMEOUT_MILLIS))
                    readTimeout(Duration.ofMillis(S3_REQUEST_TIMEOUT_MILLIS))
                    writeTimeout(Duration.ofMillis(S3_REQUEST_TIMEOUT_MILLIS))
                }
            }

            // Non-2xx responses come back as normal responses instead of throwing, so callers must
            // check the status themselves.
            expectSuccess = false

            install(ContentNegotiation) {
                json(
                    json = Json {
                        // Extra response fields are ignored, and properties with default values
                        // are still written out. A null or unknown enum value for a non-null
                        // property takes that property's default.
                        ignoreUnknownKeys = true
                        encodeDefaults = true
                        coerceInputValues = true
                    },
                    contentType = ContentType.Application.Json
                )
            }

            install(HttpTimeout) {
                connectTimeoutMillis = S3_CONNECT_TIMEOUT_MILLIS
                requestTimeoutMillis = S3_REQUEST_TIMEOUT_MILLIS  // 120 seconds total
                socketTimeoutMillis = S3_SOCKET_TIMEOUT_MILLIS    // 60 seconds per operation
            }

            // Adds an application/json Content-Type to each request that this client builds.
            install(DefaultRequest) {
                contentType(ContentType.Application.Json)
            }
        }
    }

    // If no base URL is stored, an empty string is passed in its place.
    single<ApiClient> {
        // Koin creates singletons on their first request, so this lookup works even though the
        // qualified client is declared further down.
        val httpClient = get<HttpClient>(named(ONE_STEP_CLIENT))
        get<ApiService>().provideApiClient(
            get<PreferenceManager>().getBaseUrl() ?: "",
            httpClient
        )
    }

    // HTTP Client
    single<HttpClient>(named(ONE_STEP_CLIENT)) {
        // Only the connect and read timeouts are set, so the write timeout keeps OkHttp's default.
        // This client installs no HttpTimeout plugin.
        HttpClient(OkHttp) {
            engine {
                config {
                    connectTimeout(java.time.Duration.ofMillis(TIMEOUT_MILLIS))
                    readTimeout(java.time.Duration.ofMillis(TIMEOUT_MILLIS))
                }
            }
            
            expectSuccess = false
            
            // The debug check runs once, when the singleton is built. Later changes to the flag do
            // not add or remove logging.
            if (get<SdkRuntimeContext>().isDebug) {
                install(Logging) {
                    // The handler is injected lazily under the "SyncService" qualifier, so it is
                    // resolved when the first message is logged.
                    val osrLogger: OSTLogHandler by inject(named("SyncService"))
                    logger = object : Logger {
                        override fun log(message: String) {
                            osrLogger.d("HttpClient", message)
                        }
                    }
                    // ALL logs the headers and bodies of every request and response.
                    level = LogLevel.ALL
                }
            }
            
            install(ContentNegotiation) {
                json(
                    json = Json {
                        ignoreUnknownKeys = true
                        encodeDefaults = true
                        coerceInputValues = true
                    },
                    contentType = ContentType.Application.Json
                )
            }
            
            install(DefaultRequest) {
                contentType(ContentType.Application.Json)
            }
        }
    }
}

// The network module of DiModules.4.kt, an older form of networkModule (plugins under names that exist nowhere).
private val networkModule = module {
    // One cookie storage instance, shared by the client's HttpCookies plugin.
    single<ExtCookiesStorage> {
        CookiesStorageImpl {
            // Falls back to the default API endpoint when no custom one is set
            get<PreferenceManager>().customEndPoint ?: "https://app.vendor.example/api/"
        }
    }
    // A single instance, shared by both interceptors below, so they act on the same session state.
    single<SessionStateManager> {
        SessionStateManagerImpl()
    }

    single<HttpClient> {
        // Uses the Android engine, unlike the OkHttp clients in the other network module.
        HttpClient(io.ktor.client.engine.android.Android) {
            install(HttpCookies) {
                storage = get<ExtCookiesStorage>()
            }
            // All three timeouts are 30 seconds, so for example a stalled socket fails after 30
            // seconds even on a short request.
            install(HttpTimeout) {
                requestTimeoutMillis = 30000
                connectTimeoutMillis = 30000
                socketTimeoutMillis = 30000
            }

            // At INFO level, Ktor logs request and response lines without their bodies.
            install(io.ktor.client.plugins.logging.Logging) {
                level = io.ktor.client.plugins.logging.LogLevel.INFO
                logger = object : io.ktor.client.plugins.logging.Logger {
                    override fun log(message: String) {
                        // The log handler is looked up from Koin on every message that is logged.
                        get<OSTLogHandler>().d("NetworkLogs", message)
                    }
                }
                // Event ingestion calls are kept out of the network log
                filter {
                    // This is a substring match on the full URL, so any path or query that
                    // contains "/ingest/events" is left unlogged.
                    !it.url.buildString().contains("/ingest/events")
                }
            }
            install(NetworkCallEvent) {
                logger = get<OSTLogHandler>()
            }

            // Only ignoreUnknownKeys is set here. Without encodeDefaults, properties left at their
            // default values are omitted from request bodies.
            install(io.ktor.client.plugins.contentnegotiation.ContentNegotiation) {
                json(
                    Json { ignoreUnknownKeys = true },
                    ContentType.Application.Json
                )
            }

            // Receives both the logger and the shared session manager, while
            // AuthSuccessInterceptor below gets only the session manager.
            install(UnauthorizedInterceptor) {
                logger = get<OSTLogHandler>()
                sessionStateManager = get<SessionStateManager>()
            }

            install(AuthSuccessInterceptor) {
                sessionStateManager = get<SessionStateManager>()
            }
        }
    }
}
