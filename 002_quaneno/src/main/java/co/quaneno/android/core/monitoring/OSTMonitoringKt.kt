/*
 * Provides a OneStep extension that lazily builds one shared OSTMonitoring from the root Koin
 * scope. A volatile field holds it. Callers first read that field without a lock, then check it
 * again inside a synchronized block before building. Later calls that pass a config block send the
 * new config to the existing instance.
 */
@file:JvmName("OSTMonitoringKt")

package co.quaneno.android.core.monitoring

import android.content.Context

import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.OneStepImpl
import co.quaneno.android.core.common.di.KoinInstance
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.steps.WalkingBoutsRepository
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.features.FeaturesRepository

import kotlinx.coroutines.CoroutineScope

import org.koin.core.qualifier.named

import kotlin.jvm.Volatile

/**
 * Volatile, so the unlocked read on the fast path sees the instance once another thread has stored
 * it.
 */
@Volatile
private var monitoringLabInstance: OSTMonitoring? = null

fun OneStep.getMonitoring(
    config: (MonitoringConfigScope.() -> Unit)? = null
): OSTResult<OSTMonitoring> {
    // Built once and used by both paths. A null block skips building, and a block that leaves
    // enrollmentPolicy unset gives null.
    val monitoringConf = config?.let {
        MonitoringConfigScope().apply(it).asMonitoringConfig()
    }
    // Fast path without locking. A null block returns the instance unchanged, but any block calls
    // updateConfig, even with null.
    monitoringLabInstance?.let { instance ->
        if (config != null) {
            (instance as OSTMonitoringImpl).updateConfig(monitoringConf)
        }
        return instance.asSuccess()
    }

    return synchronized(this) {
        // Check again under the lock, since another thread may have stored an instance after the
        // unlocked read.
        val inner = monitoringLabInstance
        if (inner != null) {
            if (config != null) {
                (inner as OSTMonitoringImpl).updateConfig(monitoringConf)
            }
            return inner.asSuccess()
        }

        val scope = KoinInstance.koin.scopeRegistry.rootScope
        // The receiver must be a OneStepImpl, or the cast throws ClassCastException. The new
        // instance is stored before it is returned, so later calls reuse it.
        OSTMonitoringImpl(
            context = scope.get<Context>(),
            backgroundOrchestrator = scope.get<BackgroundOrchestrator>(),
            preferenceManager = scope.get<PreferenceManager>(),
            bgRepository = scope.get<BgRepository>(),
            healthCheckScheduler = scope.get<HealthCheckScheduler>(),
            heartbeatManager = scope.get<HeartbeatManager>(),
            walkingBoutsRepository = scope.get<WalkingBoutsRepository>(),
            syncScheduler = scope.get<SyncScheduler>(),
            logger = scope.get<OSTLogHandler>(),
            featuresRepository = scope.get<FeaturesRepository>(),
            appForegroundTracker = scope.get<AppForegroundTracker>(),
            oneStepSdk = this as OneStepImpl,
            authRepository = scope.get<AuthRepository>(),
            sdkScope = scope.get<CoroutineScope>(named("appScope")),
            initialConfig = monitoringConf,
        ).also { monitoringLabInstance = it }.asSuccess()
    }
}
