/*
 * Builds Koin dependency graphs that wire the core's data, logging, recorder and utility classes
 * together. Each single is built lazily on first resolution and then reused, so every get() of
 * that type returns the same instance. The RemoteDataSource singleton also supplies the config,
 * analytics and files endpoints that other services take. Declaration order inside a module does
 * not matter, because get() looks up definitions only when an instance is first built.
 */
package co.quaneno.android.core.internal.di

import androidx.work.WorkManager
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.datastore.AnalyticsCredentialsDataStore
import co.quaneno.android.core.internal.data.datasources.local.room.EventsDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepository
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.internal.data.repository.MotionRepository
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.data.syncer.SyncScheduler
import co.quaneno.android.core.internal.logging.storage.EventStorage
import co.quaneno.android.core.internal.logging.writers.EventJsonlWriter
import co.quaneno.android.core.internal.recorder.SensorManager
import co.quaneno.android.core.internal.recorder.VibrationManager
import co.quaneno.android.core.internal.recorder.WakeLockManager
import co.quaneno.android.core.internal.utils.HeartbeatManager
import co.quaneno.android.core.internal.utils.ServiceManager
import co.quaneno.android.core.internal.utils.files.FileHandler
import co.quaneno.android.core.internal.utils.permissions.PermissionsManager
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Unnamed get() calls resolve by parameter type, so each constructor dependency needs exactly one
 * matching definition in a loaded module. androidContext() requires Koin to have been started with
 * an Android context.
 */
private val repositoryModule = module {
    single { WalkingBoutsRepository(local = get(), remote = get()) }
    single { LocalDataSource(get()) }
    single { EventsDataSource(context = androidContext()) }
    single { EventStorage(dataSource = get()) }
    single { RemoteDataSource(context = androidContext()) }
    single { BgRepository(context = androidContext(), logger = get(), local = get()) }
    single { MotionMeasurementRepository(local = get(), remote = get(), workManager = get()) }
    single {
        // configEndpoint is read from the shared RemoteDataSource once, when ConfigRepository is
        // first created.
        ConfigRepository(
            remote = get<RemoteDataSource>().configEndpoint,
            store = get(),
            auth = get(),
            workManager = get()
        )
    }
    single { AnalyticsCredentialsDataStore(androidContext()) }
    single {
        AnalyticsCredentialsRepository(
            remote = get<RemoteDataSource>().analyticsEventsEndpoint,
            store = get()
        )
    }
    // This one WorkManager instance is what MotionMeasurementRepository, ConfigRepository and
    // AuthRepository receive through their workManager parameters.
    single { WorkManager.getInstance(androidContext()) }
    single { AuthRepository(ostConfigDataStore = get(), workManager = get()) }
    single { FileHandler(analyticsCredentialsDataStore = get(), authRepository = get()) }
    single { EventJsonlWriter(handler = get(), filesEndpoint = get<RemoteDataSource>().filesEndpoint) }
    single { ServiceManager(context = androidContext(), logger = get()) }
    single { WakeLockManager(context = androidContext(), logger = get()) }
    // Dispatchers.Default is passed directly rather than resolved, so the graph needs no
    // dispatcher definition.
    single {
        SensorManager(
            context = androidContext(),
            logger = get(),
            defaultDispatcher = Dispatchers.Default
        )
    }
    single { VibrationManager(context = androidContext(), logger = get()) }
    single { PermissionsManager(context = androidContext()) }
    single {
        MotionRepository(
            measurement = get(),
            updatephase = get(),
            local = get(),
            events = get()
        )
    }
    single { HeartbeatManager(context = androidContext(), logger = get()) }
}

private val syncModule = module {
    // The explicit type argument makes the logger dependency resolve as OSTLogHandler. The
    // scheduler receives the application context taken from androidContext().
    single { SyncScheduler(androidContext().applicationContext, get<OSTLogHandler>()) }
}
