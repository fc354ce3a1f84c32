package co.quaneno.android.core.common.di

import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.platform.features.FeaturesRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// Koin module that provides the SyncScheduler as a singleton.
private val syncModule = module {
    // Application context keeps this singleton from holding a shorter-lived context; get() fails
    // unless both types are registered.
    single { SyncScheduler(androidContext().applicationContext, get<OSTLogHandler>(), get<FeaturesRepository>()) }
}
