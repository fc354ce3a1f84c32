package co.quaneno.android.core.common.di

import android.content.Context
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
import co.quaneno.android.core.common.data.datasources.remote.AuthRemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthRemoteDataSourceImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthSuccessInterceptor
import co.quaneno.android.core.common.data.datasources.remote.ktor.CookiesStorageImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.CoreDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.ExtCookiesStorage
import co.quaneno.android.core.common.data.datasources.remote.ktor.NetworkCallEvent
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionStateManager
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionStateManagerImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.UnauthorizedInterceptor
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.provider.DeviceInfoProviderImpl
import co.quaneno.android.core.common.ingest.EventsUploadWorker
import co.quaneno.android.core.common.ingest.OstIngestLogger
import co.quaneno.android.core.common.ingest.ingestEnvironment
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.logging.OSTLogger
import co.quaneno.android.core.common.recorder.SensorManager
import co.quaneno.android.core.common.recorder.SensorManagerImpl
import co.quaneno.android.core.common.recorder.WakeLockManager
import co.quaneno.android.core.common.recorder.WakeLockManagerImpl
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.SdkRuntimeContext
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.common.utils.files.FileHandlerImpl
import co.quaneno.android.core.common.utils.permissions.PermissionsManager
import co.quaneno.android.core.common.utils.permissions.PermissionsManagerImpl
import co.quaneno.android.core.getOr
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
import co.quaneno.android.core.monitoring.data.remote.MonitoringRemoteDataSourceImpl
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManagerImpl
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepositoryImpl
import co.quaneno.android.core.monitoring.watchdog.HealthCheckManager
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.monitoring.watchdog.HealthCheckSchedulerImpl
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
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.HttpCookies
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
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

// Bindings that move into DiModules.kt as the classes they name come into the build (their modules
// there are named after the ones below).

val pendingSoundRecordingModule = module {
    factory<SoundRecorder> {
        SoundRecorderImpl(androidContext(), logger = get<OSTLogHandler>())
    }
}

val pendingAppModule = module {
    single<StepsObserver> {
        // 15000 ms means the observer refreshes every 15 seconds.
        SensorBasedStepsObserver(androidContext(), refreshIntervalMs = 15000, get<PreferenceManager>())
    }

    // Core background service
    single<BackgroundOrchestrator> {
        BackgroundOrchestratorImpl(
            context = androidContext(),
            scope = get(named(SDK_SCOPE)),
            backgroundRecorder = get(),
            logger = get(),
            stepsObserver = get(),
            preferenceManager = get<PreferenceManager>()
        )
    }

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

    // The scope must be registered under the "appScope" qualifier; an unqualified CoroutineScope
    // binding does not satisfy it.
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
}

val pendingDatabaseModule = module {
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

val pendingRepositoryModule = module {
    single<WalkingBoutsRepository> {
        WalkingBoutsRepositoryImpl(
            localDataSource = get<MonitoringLocalDataSource>(),
            remoteDataSource = get<MonitoringRemoteDataSource>(),
            preferenceManager = get<PreferenceManager>(),
            logHandler = get<OSTLogHandler>()
        )
    }

    single<RoomLocalDataSource> {
        RoomLocalDataSource(
            stepDataDao = get<StepDataDao>(),
            bgSampleDao = get<BgSampleDao>(),
            motionMeasurementDao = get<MotionMeasurementDao>(),
            dailyBGMeasurementDao = get<DailyBackgroundMeasurementDao>(),
            logHandler = get<OSTLogHandler>()
        )
    }

    // All three interfaces resolve to the single RoomLocalDataSource instance, so monitoring,
    // motion lab and generic local access share one set of DAOs and its state. Binding any of them
    // to a new RoomLocalDataSource would split that state.
    single<MonitoringLocalDataSource> {
        get<RoomLocalDataSource>()
    }
    single<MotionLabLocalDataSource> { get<RoomLocalDataSource>() }
    single<LocalDataSource> { get<RoomLocalDataSource>() }

    single<MonitoringRemoteDataSource> {
        val cachedPreferenceManager = get<PreferenceManager>()
        // These qualifier names must match the registered HttpClient definitions. If they don't,
        // Koin fails when this single is first resolved.
        val coreDataSource = get<HttpClient>(named(name = "oneStepClient"))
        val coreDataSourceS3 = get<HttpClient>(named(name = "s3Client"))
        // A custom endpoint replaces the default base URL. It is read once, when this single is
        // built, so a later change to customEndPoint does not reach an instance that already
        // exists.
        val baseUrl = cachedPreferenceManager.customEndPoint ?: "https://sdk-core.example/api/"

        MonitoringRemoteDataSourceImpl(
            coreDataSource,
            coreDataSourceS3,
            baseUrl,
            get<OSTLogHandler>()
        )
    }

    single<MotionLabRemoteDataSource> {
        val cachedPreferenceManager = get<PreferenceManager>()
        val coreDataSource = get<HttpClient>(named(name = "oneStepClient"))
        val coreDataSourceS3 = get<HttpClient>(named(name = "s3Client"))
        // Same base URL rule as the monitoring source; it is fixed when this single is built.
        val baseUrl = cachedPreferenceManager.customEndPoint ?: "https://sdk-core.example/api/"

        MotionLabRemoteDataSourceImpl(
            coreDataSource,
            coreDataSourceS3,
            baseUrl,
            get<OSTLogHandler>()
        )
    }

    single { createBgRepository(it) }
    single { createMotionMeasurementRepository(it) }
    single { createFileHandler(it) }
    single { createServiceManager(it) }
    single { createWakeLockManager(it) }
    single { createSensorManager(it) }
    single { createVibrationManager(it) }
    single { createPermissionsManager(it) }
    single { createHeartbeatManager(it) }
}

private fun Scope.createBgRepository(bp: ParametersHolder): BgRepository =
    BgRepositoryImpl(get(), get(), get(), get())

/**
 * Each get() is resolved by the type of the constructor parameter in that position, so adding or
 * reordering constructor parameters needs no change here, but every type must have a binding.
 */
private fun Scope.createMotionMeasurementRepository(bp: ParametersHolder): MotionMeasurementRepository =
    MotionMeasurementRepositoryImpl(get(), get(), get(), get(), get(), get())

/**
 * androidContext() throws if Koin was started without an Android context, so all context-based
 * factories depend on that setup.
 */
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

private fun Scope.createHeartbeatManager(bp: ParametersHolder): HeartbeatManager =
    HeartbeatManagerImpl(androidContext(), get(), get(), get(), get(), get())
