package co.quaneno.android.core.internal.di

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.analytics.AnalyticsImpl
import co.quaneno.android.core.internal.authentication.Authentication
import co.quaneno.android.core.internal.authentication.AuthenticationImpl
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.provider.DeviceInfoProviderImpl
import co.quaneno.android.core.internal.logging.OSTLogger
import co.quaneno.android.core.internal.monitoring.OSTBackgroundRecorder
import co.quaneno.android.core.internal.monitoring.OSTBackgroundRecorderImpl
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckManager
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckScheduler
import co.quaneno.android.core.internal.monitoring.backgroundHealth.HealthCheckSchedulerImpl
import co.quaneno.android.core.internal.recorder.Recorder
import co.quaneno.android.core.internal.recorder.RecorderImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

// Factory functions that build the health check, analytics, logging, background recording,
// authentication and recorder objects from the Koin scope.
private fun Scope.createHealthCheckManager(it: ParametersHolder): HealthCheckManager =
    HealthCheckManager(
        context = androidContext(),
        syncScheduler = get(),
        logHandler = get(),
        preferenceManager = get()
    )

/**
 * androidContext() throws unless Koin was started with an Android context.
 */
private fun Scope.createHealthCheckScheduler(it: ParametersHolder): HealthCheckScheduler =
    HealthCheckSchedulerImpl(
        context = androidContext(),
        logHandler = get()
    )

/**
 * The single get() takes its type from AnalyticsImpl's constructor parameter.
 */
private fun Scope.createAnalyticsHandler(it: ParametersHolder): OSTAnalyticsHandler =
    AnalyticsImpl(get())

/**
 * The provider has no dependencies, so nothing is resolved from the scope.
 */
private fun Scope.createDeviceInfoProvider(it: ParametersHolder): DeviceInfoProvider =
    DeviceInfoProviderImpl()

/**
 * The ParametersHolder argument matches Koin's definition lambda shape and is not read here.
 */
private fun Scope.createLogHandler(it: ParametersHolder): OSTLogHandler = OSTLogger(
    context = androidContext(),
    preferenceManager = get(),
    sdkRuntimeContext = get()
)

private fun Scope.createBackgroundRecorder(it: ParametersHolder): OSTBackgroundRecorder {
    return OSTBackgroundRecorderImpl(
        context = androidContext(),
        repository = get(),
        logHandler = get(),
        analyticsHandler = get(),
        serviceManager = get(),
        sensorManager = get(),
        wakeLockManager = get(),
        fileHandler = get(),
        preferenceManager = get()
    )
}

/**
 * Every get() is resolved by the declared parameter type, so each of these types, including
 * HealthCheckScheduler, must be defined in a loaded module.
 */
private fun Scope.createAuthentication(it: ParametersHolder): Authentication = AuthenticationImpl(
    context = androidContext(),
    authRepository = get(),
    configRepository = get(),
    logHandler = get(),
    preferenceManager = get(),
    motionMeasurementDao = get(),
    bgSampleDao = get(),
    analyzedBgSampleDao = get(),
    healthCheckScheduler = get(),
    credentialsRepository = get()
)

/**
 * The coroutine scope is looked up by the "appScope" qualifier rather than by type alone, so a
 * scope registered under that name must exist or resolution fails when the recorder is created.
 */
private fun Scope.createRecorder(it: ParametersHolder): Recorder = RecorderImpl(
    context = androidContext(),
    motionRecordingRepository = get(),
    logHandler = get(),
    analyticsHandler = get(),
    serviceManager = get(),
    wakeLockManager = get(),
    sensorManager = get(),
    vibrationManager = get(),
    fileHandler = get(),
    preferenceManager = get(),
    soundManager = get(),
    coroutineScope = get(named("appScope")),
    appForegroundTracker = get(),
)
