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
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSource
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSourceImpl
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

val pendingRepositoryModule = module {
    single<InsightsRemoteDataSource> {
        val cachedPreferenceManager = get<PreferenceManager>()
        val coreDataSource = get<HttpClient>(named(name = "oneStepClient"))
        // Same base URL rule; it is fixed when this single is built.
        val baseUrl = cachedPreferenceManager.customEndPoint ?: "https://sdk-core.example/api/"

        InsightsRemoteDataSourceImpl(
            client = coreDataSource,
            baseUrl = baseUrl,
        )
    }

    single { createMotionIntelligenceRepository(it) }
}

private fun Scope.createMotionIntelligenceRepository(bp: ParametersHolder): MotionIntelligenceRepository =
    MotionIntelligenceRepositoryImpl(get())

