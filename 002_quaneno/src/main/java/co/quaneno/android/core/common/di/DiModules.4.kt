package co.quaneno.android.core.common.di

import androidx.room.Room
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
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

private val databaseModule = module {
    single<AppDatabase> {
        // Migrations cover only 32→33 and 33→34. Any other version change with no path drops and
        // recreates the tables, so stored data is lost.
        Room.databaseBuilder(androidContext(), AppDatabase::class.java, "onestep_sdk.db")
            .addCallback(RoomCallback(get()))
            .addMigrations(MIGRATION_32_33, MIGRATION_33_34)
            .fallbackToDestructiveMigration()
            .build()
    }
    // The DAOs come from the single database instance, so they share one connection pool.
    single<StepDataDao> { get<AppDatabase>().stepDataDao() }
    single<BgSampleDao> { get<AppDatabase>().bgSampleDao() }
    single<MotionMeasurementDao> { get<AppDatabase>().motionMeasurementDao() }
    single<DailyBackgroundMeasurementDao> { get<AppDatabase>().dailyBackgroundMeasurementDao() }
}

private val networkModule = module {
    single<ExtCookiesStorage> {
        // Passed as a lambda, so the preference is read each time the storage calls it rather than
        // once when the singleton is created.
        CookiesStorageImpl {
            // Falls back to the default API endpoint when no custom one is set
            get<PreferenceManager>().customEndPoint ?: "https://app.vendor.example/api/"
        }
    }
    // A single instance, so both interceptors installed below share the same session state.
    single<SessionStateManager> {
        SessionStateManagerImpl()
    }

    single<HttpClient> {
        HttpClient(io.ktor.client.engine.android.Android) {
            install(HttpCookies) {
                storage = get<ExtCookiesStorage>()
            }
            install(HttpTimeout) {
                // 30000 ms is 30 seconds each for the whole request, for connecting and for socket
                // inactivity.
                requestTimeoutMillis = 30000
                connectTimeoutMillis = 30000
                socketTimeoutMillis = 30000
            }

            install(io.ktor.client.plugins.logging.Logging) {
                level = io.ktor.client.plugins.logging.LogLevel.INFO
                logger = object : io.ktor.client.plugins.logging.Logger {
                    override fun log(message: String) {
                        // The log handler is resolved on each log call. Because it is a singleton,
                        // this is the same instance each time.
                        get<OSTLogHandler>().d("NetworkLogs", message)
                    }
                }
                // Event ingestion calls are kept out of the network log
                filter {
                    // Returning true logs the call. Any URL containing this path is skipped.
                    !it.url.buildString().contains("/ingest/events")
                }
            }
            install(NetworkCallEvent) {
                logger = get<OSTLogHandler>()
            }

            install(io.ktor.client.plugins.contentnegotiation.ContentNegotiation) {
                // Unknown fields in response bodies are skipped instead of failing decoding.
                json(
                    Json { ignoreUnknownKeys = true },
                    ContentType.Application.Json
                )
            }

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
