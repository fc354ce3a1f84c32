package co.quaneno.android.core.common.di

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import co.quaneno.android.core.OSTIdentificationState
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.common.data.datasources.local.LocalDataSource
import co.quaneno.android.core.common.data.datasources.local.room.RoomLocalDataSource
import co.quaneno.android.core.common.data.datasources.local.room.dao.MotionMeasurementDao
import co.quaneno.android.core.common.data.datasources.remote.AuthRemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthRemoteDataSourceImpl
import co.quaneno.android.core.common.data.datasources.remote.ktor.CoreDataSource
import co.quaneno.android.core.common.ingest.EventsUploadWorker
import co.quaneno.android.core.common.ingest.OstIngestLogger
import co.quaneno.android.core.common.ingest.ingestEnvironment
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.SdkRuntimeContext
import co.quaneno.android.core.getOr
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSource
import co.quaneno.android.core.insights.data.remote.InsightsRemoteDataSourceImpl
import co.quaneno.android.core.monitoring.data.local.MonitoringLocalDataSource
import co.quaneno.android.core.monitoring.data.local.dao.BgSampleDao
import co.quaneno.android.core.monitoring.data.local.dao.DailyBackgroundMeasurementDao
import co.quaneno.android.core.monitoring.data.local.dao.StepDataDao
import co.quaneno.android.core.monitoring.data.remote.MonitoringRemoteDataSource
import co.quaneno.android.core.monitoring.data.remote.MonitoringRemoteDataSourceImpl
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepositoryImpl
import co.quaneno.android.core.motionLab.data.local.MotionLabLocalDataSource
import co.quaneno.android.core.motionLab.data.remote.MotionLabRemoteDataSource
import co.quaneno.android.core.motionLab.data.remote.MotionLabRemoteDataSourceImpl
import co.quaneno.android.core.platform.features.FeaturesRepository
import co.quaneno.kmp.ingest.IngestPipeline
import co.quaneno.kmp.ingest.IngestStorage
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val repositoryModule = module {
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

    // The provider lambdas below run each time the pipeline calls them, so they see the current
    // feature config, identification state and troubleshooting flag. The repository and preference
    // manager themselves are resolved only once, when this single is first created.
    single<IngestPipeline> {
        val context = androidContext()
        val appContext = context
        // A session counts as identified only when getOr yields a OneStep instance whose state is
        // Identified. Otherwise it is false.
        val featuresRepository = get<FeaturesRepository>()
        // Troubleshooting mode counts as on only when the cached value is exactly true. A null
        // value is treated as off.
        val preferenceManager = get<PreferenceManager>()
        // Duplicate triggers collapse because the upload is enqueued as unique work with KEEP:
        // while "events-upload-immediate" is still pending or running, a new request is dropped.
        // The worker waits until a network connection is available.
        IngestPipeline(
            storage = IngestStorage(context),
            transport = get<CoreDataSource>(),
            logger = OstIngestLogger(get<OSTLogHandler>()),
            environment = ingestEnvironment(
                preferenceManager = preferenceManager,
                runtime = get<SdkRuntimeContext>(),
            ),
            scope = get<CoroutineScope>(qualifier = named("databaseScope")),
            configProvider = {
                featuresRepository.features.value.ingestConfig
            },
            identifiedSessionProvider = {
                val oneStep = OneStep.instance.getOr(null)
                oneStep?.identificationState?.value is OSTIdentificationState.Identified
            },
            troubleshootingModeProvider = {
                preferenceManager.cachedTroubleshootingMode == true
            },
            immediateUploadDataDump = {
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

    single<AuthRemoteDataSource> {
        val cachedPreferenceManager = get<PreferenceManager>()
        val coreDataSource = get<HttpClient>(named(name = "oneStepClient"))
        // Same base URL rule; it is fixed when this single is built.
        val baseUrl = cachedPreferenceManager.customEndPoint ?: "https://sdk-core.example/api/"

        AuthRemoteDataSourceImpl(
            coreDataSource,
            baseUrl,
            get<OSTLogHandler>()
        )
    }
}
