package co.quaneno.android.core.internal.di

import android.content.Context
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import co.quaneno.android.core.internal.background.BackgroundOrchestratorImpl
import co.quaneno.android.core.internal.background.stepsObserver.SensorBasedStepsObserver
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.monitoring.OSTBackgroundRecorder
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.utils.AppForegroundTracker
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.internal.utils.SoundRecorder
import co.quaneno.android.core.internal.utils.SoundRecorderImpl
import co.quaneno.android.core.internal.utils.featureFlag.FeatureFlagManager
import co.quaneno.android.core.internal.utils.featureFlag.FeatureFlagManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

// Koin module definitions for the SDK's dependency injection.
const val APP_SCOPE = "appScope"
/**
 * All three scopes share the type CoroutineScope, so only these qualifier strings pick which one
 * get() returns; renaming a value breaks lookups by the old name.
 */
const val DATABASE_SCOPE = "databaseScope"
const val NETWORK_SCOPE = "networkScope"

private const val S3_CLIENT = "s3Client"
private const val ON_STEP_CLIENT = "oneStepClient"
private const val ANALYTICS_CLIENT = "analyticsClient"

private const val ONE_STEP_SDK_DB = "onestep_sdk.db"

private const val TIMEOUT_MILLIS = 30000L

private const val S3_CONNECT_TIMEOUT_MILLIS = 60000L
private const val S3_SOCKET_TIMEOUT_MILLIS = 60000L
private const val S3_REQUEST_TIMEOUT_MILLIS = 120000L

val soundRecordingModule = module {
    // factory builds a new SoundRecorder for each injection, unlike the single definitions.
    factory<SoundRecorder> {
        SoundRecorderImpl(androidContext(), get<OSTLogHandler>())
    }
}

val appModule = module {
    single<PreferenceManager> {
        // Renaming the file opens a different, empty preferences file and drops stored values.
        val sharedPrefs =
            androidContext().getSharedPreferences("core_prefs", Context.MODE_PRIVATE)
        PreferenceManager(sharedPrefs)
    }

    single<FeatureFlagManager> {
        val sharedPrefs = androidContext().getSharedPreferences("feature_flags", Context.MODE_PRIVATE)
        FeatureFlagManagerImpl(sharedPrefs)
    }

    single<SdkRuntimeContext> {
        SdkRuntimeContext()
    }

    single<AppForegroundTracker> { AppForegroundTracker(get<PreferenceManager>(), get<OSTLogHandler>()) }

    single<StepsObserver> {
        // 15 * 1000L gives a 15 000 ms (15 s) heartbeat.
        SensorBasedStepsObserver(
            androidContext(),
            heartbeatIntervalMillis = 15 * 1000L,
            get<PreferenceManager>(),
        )
    }

    // Each get() resolves when this singleton is first requested, so its dependencies must be
    // defined in a loaded module by then or creation throws.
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
}

val coroutineModule = module {
    // Named scope: App
    single<CoroutineScope>(named(APP_SCOPE)) {
        // SupervisorJob keeps one failed child from cancelling the scope and every other coroutine
        // launched in it.
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    // Named scope: DB
    single<CoroutineScope>(named(DATABASE_SCOPE)) {
        // Dispatchers.IO suits blocking database work; supervision matches the app scope.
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
