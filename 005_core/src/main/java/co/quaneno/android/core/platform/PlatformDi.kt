/*
 * Builds the SDK's internal facade on demand from a dedicated Koin container. The object binds
 * itself to KoinInstance.koin, so every inject() below resolves against that container, not a
 * global one. The first read of sdkInternal pulls each dependency out of Koin and hands them to
 * DefaultSdkInternal, along with the state and event streams from SdkStateHolder. The container
 * must already hold all these definitions before that first read.
 */
package co.quaneno.android.core.platform

import android.content.Context

import co.quaneno.android.core.common.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.ktor.SessionExpiredNotifier
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.recorder.Recorder
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository

import kotlinx.coroutines.CoroutineScope

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

object PlatformDi : KoinComponent {
    /**
     * Overriding getKoin sends every inject() in this object to the SDK's own Koin instance;
     * without it, KoinComponent would resolve from the default global context.
     */
    override fun getKoin(): Koin = KoinInstance.koin

    /**
     * Kotlin's lazy builds this once and caches it, so later reads return the same
     * DefaultSdkInternal. If construction throws, for example because a definition is missing from
     * Koin, nothing is cached and the next read retries the whole resolution.
     */
    val sdkInternal: SdkInternal by lazy {
        // Dependencies are resolved lazily from Koin when first read below
        val context: Context by inject()
        val logHandler: OSTLogHandler by inject()
        val preferenceManager: PreferenceManager by inject()

        val recorder: Recorder by inject()
        val backgroundOrchestrator: BackgroundOrchestrator by inject()
        val bgRepository: BgRepository by inject()
        val motionMeasurementRepository: MotionMeasurementRepository by inject()
        val motionIntelligenceRepository: MotionIntelligenceRepository by inject()
        val walkingBoutsRepository: WalkingBoutsRepository by inject()
        val featuresRepository: FeaturesRepository by inject()
        val authRepository: AuthRepository by inject()

        val healthCheckScheduler: HealthCheckScheduler by inject()
        val syncScheduler: SyncScheduler by inject()
        val heartbeatManager: HeartbeatManager by inject()
        val appForegroundTracker: AppForegroundTracker by inject()

        // Both scopes have the CoroutineScope type, so the named qualifiers decide which binding
        // each one gets. The names must match the ones the scopes were registered under.
        val applicationScope: CoroutineScope by inject(qualifier = named("appScope"))
        val networkScope: CoroutineScope by inject(qualifier = named("networkScope"))

        val gyroCheck: GyroCheck by inject()
        val remoteDataSource: RemoteDataSource by inject()
        val sessionExpiredNotifier: SessionExpiredNotifier by inject()

        // Passing the delegates as arguments reads each one, so every dependency is resolved here
        // in one go rather than inside DefaultSdkInternal later. mutableState and events come
        // straight from SdkStateHolder, not from Koin.
        DefaultSdkInternal(
            appContext = context,
            logHandler = logHandler,
            preferenceManager = preferenceManager,
            recorder = recorder,
            backgroundOrchestrator = backgroundOrchestrator,
            bgRepository = bgRepository,
            motionMeasurementRepository = motionMeasurementRepository,
            motionIntelligenceRepository = motionIntelligenceRepository,
            walkingBoutsRepository = walkingBoutsRepository,
            featuresRepository = featuresRepository,
            authRepository = authRepository,
            syncScheduler = syncScheduler,
            heartbeatManager = heartbeatManager,
            healthCheckScheduler = healthCheckScheduler,
            appForegroundTracker = appForegroundTracker,
            applicationScope = applicationScope,
            networkScope = networkScope,
            gyroCheck = gyroCheck,
            remoteDataSource = remoteDataSource,
            sessionExpiredNotifier = sessionExpiredNotifier,
            mutableState = SdkStateHolder.mutableState,
            events = SdkStateHolder.events
        )
    }
}
