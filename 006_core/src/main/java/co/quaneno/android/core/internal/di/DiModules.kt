/*
 * Koin modules that wire the core's singletons: appModule registers preferences, logging,
 * analytics, background recording, pedometer data, device info and a RecordingService backed by
 * RecorderImpl, while syncModule registers the walks sync scheduler. Each single is built lazily
 * on first lookup and then shared by every get() for its type.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.internal.data.repository.PedometerRepository
import co.quaneno.android.core.internal.data.syncer.WalksSyncScheduler
import co.quaneno.android.core.internal.monitoring.BgRecordingService
import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager
import co.quaneno.android.core.internal.recorder.RecorderImpl
import co.quaneno.android.core.internal.recorder.RecordingService
import co.quaneno.android.core.internal.utils.PreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal val appModule = module {
    single<PreferenceManager> { createPreferenceManager() }
    single<LogHandler> { createLogHandler() }
    single<AnalyticsHandler> { createAnalyticsHandler() }
    single<BgRecordingService> { createBgRecordingService() }
    single {
        // The three get() calls resolve by constructor parameter type, so each type must be
        // registered in a loaded module.
        OneStepBackgroundManager(
            androidContext(),
            get(),
            get(),
            get()
        )
    }
    single<PedometerRepository> { createPedometerRepository() }
    single<DeviceInfoProvider> { createDeviceInfoProvider() }

    single<RecordingService> {
        // Creation throws unless definitions named exactly databaseScope and appScope are loaded.
        RecorderImpl(
            context = androidContext(),
            repository = get(),
            logHandler = get(),
            analytics = get(),
            databaseScope = get(named("databaseScope")),
            appScope = get(named("appScope")),
        )
    }
}




internal val syncModule = module {
    single<WalksSyncScheduler> {
        // Taking applicationContext keeps the long-lived singleton from holding a shorter-lived
        // context.
        WalksSyncScheduler(context = androidContext().applicationContext, logger = get())
    }
}
