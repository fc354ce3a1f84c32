package co.quaneno.android.core.internal.di

import androidx.room.Room
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.room.AppDatabase
import co.quaneno.android.core.internal.data.datasources.local.room.RoomCallback
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.LoggingConfig
import kotlinx.serialization.json.JsonBuilder
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.scope.Scope

private fun Module.databaseModule() {
    // With destructive fallback, a schema version change that has no migration drops and recreates
    // the database, losing all stored step, sample and analytics data.
    single {
        Room.databaseBuilder(
            androidContext(), AppDatabase::class.java, "onestep_sdk.db"
        ).addCallback(RoomCallback(get()))
            .fallbackToDestructiveMigration()
            .build()
    }

    single { get<AppDatabase>().stepDataDao() }
    single { get<AppDatabase>().bgSampleDao() }
    single { get<AppDatabase>().analyzedBgSampleDao() }
    single { get<AppDatabase>().motionMeasurementDao() }
    single { get<AppDatabase>().analyticsEventDao() }
    single { get<AppDatabase>().dailyBackgroundMeasurementDao() }
}

private fun configureTimeouts(config: HttpTimeoutConfig) {
    config.requestTimeoutMillis = 30_000
    config.connectTimeoutMillis = 30_000
    config.socketTimeoutMillis = 30_000
}

private fun Scope.configureLogging(config: LoggingConfig) {
    config.level = LogLevel.INFO
    // OSTLogHandler is resolved on every log line, so it must be registered in this scope whenever
    // a request logs.
    config.logger = object : Logger {
        override fun log(message: String) {
            // Forward Ktor's network log lines to the SDK log handler
            get<OSTLogHandler>().d("NetworkLogs", message)
        }
    }
}

private fun configureJson(builder: JsonBuilder) {
    // Response fields missing from the models are skipped rather than failing decoding.
    builder.ignoreUnknownKeys = true
}
