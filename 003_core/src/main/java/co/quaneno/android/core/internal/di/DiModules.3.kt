/*
 * Sets up the Koin module that builds the SDK's core services, binding each listed type to one
 * instance made by a matching provide function. Each entry passes on the definition's scope and
 * the resolution parameters, so a provider can resolve its own dependencies from the same
 * container. Koin creates single definitions lazily on first lookup, so instances are built in the
 * order they are requested, not the order written here.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.authentication.Authentication
import co.quaneno.android.core.internal.background.BackgroundOrchestrator
import co.quaneno.android.core.internal.background.stepsObserver.StepsObserver
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.monitoring.OSTBackgroundRecorder
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckManager
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.recorder.Recorder
import co.quaneno.android.core.internal.utils.AppForegroundTracker
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.internal.utils.featureFlag.FeatureFlagManager
import org.koin.dsl.module

// Registers the core SDK services as Koin singletons in the root scope.
val appModule = module {
    // Parameters given to get or inject reach the provider only on the first resolution; later
    // lookups return the cached instance and ignore any new parameters.
    single<PreferenceManager> {
        providePreferenceManager(scope = this, params = it)
    }

    single<FeatureFlagManager> {
        provideFeatureFlagManager(scope = this, params = it)
    }

    single<SdkRuntimeContext> {
        provideSdkRuntimeContext(scope = this, params = it)
    }

    single<AppForegroundTracker> {
        provideAppForegroundTracker(scope = this, params = it)
    }

    single<StepsObserver> {
        provideStepsObserver(scope = this, params = it)
    }

    single<BackgroundOrchestrator> {
        provideBackgroundOrchestrator(scope = this, params = it)
    }

    single<HealthCheckManager> {
        provideHealthCheckManager(scope = this, params = it)
    }
    single<HealthCheckScheduler> {
        provideHealthCheckScheduler(scope = this, params = it)
    }

    single<OSTAnalyticsHandler> {
        provideOstAnalyticsHandler(scope = this, params = it)
    }

    single<DeviceInfoProvider> {
        provideDeviceInfoProvider(scope = this, params = it)
    }

    single<OSTLogHandler> {
        provideOstLogHandler(scope = this, params = it)
    }

    single<OSTBackgroundRecorder> {
        provideOstBackgroundRecorder(scope = this, params = it)
    }

    single<Authentication> {
        provideAuthentication(scope = this, params = it)
    }

    // The type in angle brackets is the lookup key, so callers must request Recorder itself; a
    // subtype the provider returns is not registered under its own type.
    single<Recorder> {
        provideRecorder(scope = this, params = it)
    }
}
