package co.quaneno.android.core.internal.di

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.database.OneStepDatabase
import co.quaneno.android.core.internal.data.repository.PedometerRepository
import co.quaneno.android.core.internal.monitoring.BackgroundManager
import co.quaneno.android.core.internal.network.AuthenticatedRetrofitFactory
import co.quaneno.android.core.internal.utils.PreferenceManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/**
 * Koin modules for OneStep Core
 *
 * Organization:
 * 1. Scope identifiers - Named scopes for lifecycle management
 * 2. Coroutine module - Scopes and dispatchers
 * 3. App module - PreferenceManager, LogHandler, AnalyticsHandler, DeviceInfoProvider,
 *    BgRecordingService, BackgroundManager, RecordingService, PedometerRepository
 * 4. Database module - Room database, DAO
 * 5. Network module - OkHttp
 * 6. Repository module - WalkRepository, BgRepository
 * 7. Sync module - Sync (Dispatcher, Manager)
 */

/**
 * Scope names for lifecycle management
 */
const val APP_SCOPE = "appScope"
const val DATABASE_SCOPE = "databaseScope"
const val NETWORK_SCOPE = "networkScope"

/**
 * Coroutine infrastructure (dispatchers, scopes)
 * Provides CoroutineContext, Dispatchers, and CoroutineScope for use across the SDK
 */
val coroutineModule = module {
    // CoroutineContext - singleton for use across the SDK
    single { Dispatchers.Default as CoroutineContext }

    // Default Dispatcher
    single<CoroutineDispatcher> { Dispatchers.Default }

    // IO Dispatcher for network and database operations
    single<CoroutineDispatcher>(named("Io")) { Dispatchers.IO }

    // Main Dispatcher for UI operations
    single<CoroutineDispatcher>(named("Main")) { Dispatchers.Main }

    // App-wide CoroutineScope
    single<CoroutineScope>(named(APP_SCOPE)) {
        // SupervisorJob keeps a failing child coroutine from cancelling its siblings or the scope
        // itself. The app scope runs on Dispatchers.Default.
        CoroutineScope(
            SupervisorJob() + get<CoroutineDispatcher>()
        )
    }

    // Database-specific CoroutineScope
    single<CoroutineScope>(named(DATABASE_SCOPE)) {
        // This scope uses Dispatchers.IO like the network scope, but has its own SupervisorJob, so
        // cancelling one scope leaves the other running.
        CoroutineScope(
            SupervisorJob() + get<CoroutineDispatcher>(named("Io"))
        )
    }

    // Network-specific CoroutineScope
    single<CoroutineScope>(named(NETWORK_SCOPE)) {
        CoroutineScope(
            SupervisorJob() + get<CoroutineDispatcher>(named("Io"))
        )
    }
}

/**
 * App-level dependencies
 */
val appModule = module {
    // PreferenceManager (Singleton) - Central configuration for all SDK components
    single<PreferenceManager> {
        // Settings persist under the "core_prefs" file name. Renaming it starts from empty
        // preferences.
        val prefs = androidContext()
            .getSharedPreferences("core_prefs", android.content.Context.MODE_PRIVATE)
        PreferenceManager(prefs)
    }

    // LogHandler (OneStepLogger) - Centralized logging
    single<co.quaneno.android.core.internal.LogHandler> {
        co.quaneno.android.core.internal.logging.OneStepLogger(
            preferenceManager = get()
        )
    }

    // AnalyticsHandler (OneStepAnalytics) - Centralized analytics
    single<co.quaneno.android.core.external.services.AnalyticsHandler> {
        co.quaneno.android.core.internal.analytics.OneStepAnalytics(
            context = androidContext(),
            logHandler = get()
        )
    }

    // DeviceInfoProvider - Provides all device-related information
    single<co.quaneno.android.core.internal.data.provider.DeviceInfoProvider> {
        co.quaneno.android.core.internal.data.provider.DeviceInfoProviderImpl()
    }

    // BgRecordingService - Actual foreground service work
    // Depends on: BgRepository, LogHandler, AnalyticsHandler
    single<co.quaneno.android.core.internal.monitoring.BgRecordingService> {
        co.quaneno.android.core.internal.monitoring.BgRecordingServiceImpl(
            context = androidContext(),
            bgRepository = get(),
            logHandler = get(),
            analyticsHandler = get()
        )
    }

    // BackgroundManager - Background infrastructure
    // Depends on: BgRecordingService, LogHandler, AnalyticsHandler
    single {
        BackgroundManager(
            context = androidContext(),
            bgRecordingService = get(),
            logHandler = get(),
            analyticsHandler = get()
        )
    }

    // RecordingService - Recording orchestration
    // Depends on: WalkRepository, LogHandler, AnalyticsHandler, CoroutineScope
    single<co.quaneno.android.core.internal.recorder.RecordingService> {
        // Database work and app-lifetime work are given separate scopes, so each can be cancelled
        // independently.
        co.quaneno.android.core.internal.recorder.RecordingServiceImpl(
            context = androidContext(),
            walkRepository = get(),
            logHandler = get(),
            analyticsHandler = get(),
            databaseScope = get(named(DATABASE_SCOPE)),
            appScope = get(named(APP_SCOPE))
        )
    }

    // PedometerRepository - Step counter data
    single {
        PedometerRepository(
            context = androidContext(),
            preferenceManager = get(),
            logHandler = get()
        )
    }
}

/**
 * Database and data layer
 */
val databaseModule = module {
    // Room Database - single instance, opened with a passphrase from EncryptionManager
    single<OneStepDatabase> {
        // Retrieve database passphrase from EncryptionManager
        val encryptionManager = co.quaneno.android.core.internal.security.EncryptionManager(
            context = androidContext(),
            preferenceManager = get(),
            logHandler = get()
        )
        // Koin creates this single lazily, so the passphrase is fetched when the database is first
        // resolved, not at startup. Every later lookup reuses the same database instance.
        val passphrase = encryptionManager.getOrCreateDatabasePassphrase()

        // Kotlin's toByteArray() defaults to UTF-8. Changing the charset changes the key bytes
        // given to the database provider.
        val passphraseBytes = passphrase.toByteArray()

        co.quaneno.android.core.internal.data.database.DatabaseProvider.getDatabase(
            context = androidContext(),
            passphrase = passphraseBytes
        )
    }

    // WalkDao - Singleton (bound to database instance)
    single { get<OneStepDatabase>().walkDao() }

}

/**
 * Network layer (OkHttp client)
 */
val networkModule = module {
    // OkHttpClient
    single {
        // Connect, read and write timeouts apply to each stage separately: 5 s to connect, then up
        // to 10 s between reads or writes. They do not cap the whole call.
        OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }
}

/**
 * Repository layer
 */
val repositoryModule = module {
    // WalkRepository
    single {
        // The "databaseScope" literal below must stay equal to DATABASE_SCOPE, or the lookup fails
        // at resolution time.
        co.quaneno.android.core.internal.data.repository.WalkRepository(
            dao = get(),
            dbScope = get(named("databaseScope"))
        )
    }

    // BgRepository
    single {
        co.quaneno.android.core.internal.data.repository.BgRepository(
            context = androidContext(),
            logHandler = get()
        )
    }

    // RecordingService is registered at appModule level
}

/**
 * Sync layer
 */
val syncModule = module {
    // CloudSyncApiService - Retrofit API for cloud upload
    single {
        // The config asset is read on first resolution of this service. If the asset is missing,
        // open() throws and the service cannot be resolved.
        val config = androidContext().assets
            .open("onestep-config.json")
            .bufferedReader()
            .use { it.readText() }
            .let { json ->
                co.quaneno.android.core.internal.utils.ConfigLoader.parseConfig(json)
            }

        // This is a separate EncryptionManager instance from the one built for the database. The
        // two share only the injected PreferenceManager and LogHandler.
        val encryptionManager = co.quaneno.android.core.internal.security.EncryptionManager(
            context = androidContext(),
            preferenceManager = get(),
            logHandler = get()
        )

        val logHandler: LogHandler = get()

        // getToken is a lambda, so the token is read each time it is invoked, not once when this
        // service is built.
        AuthenticatedRetrofitFactory.createCloudSyncService(
            encryptionManager = encryptionManager,
            baseUrl = config.syncApiBaseUrl,
            getToken = { encryptionManager.getAndroidToken() },
            logHandler = logHandler
        )
    }

    // SyncDispatcher - Dispatches buffered walks
    single<co.quaneno.android.core.internal.sync.SyncDispatcher> {
        // The appScope and databaseScope qualifiers below are string literals matching APP_SCOPE
        // and DATABASE_SCOPE. Renaming those constants would break these lookups.
        co.quaneno.android.core.internal.sync.SyncDispatcherImpl(
            context = androidContext(),
            walkRepository = get(),
            apiService = get(),
            logHandler = get(),
            appScope = get(named("appScope")),
            databaseScope = get(named("databaseScope"))
        )
    }

    // SyncManager - Orchestrates manual and automatic sync
    single<co.quaneno.android.core.internal.sync.SyncManager> {
        // Both scope parameters receive the same appScope instance. Cancelling either one cancels
        // the other and every other appScope user.
        co.quaneno.android.core.internal.sync.SyncManagerImpl(
            walkRepository = get(),
            syncDispatcher = get(),
            logHandler = get(),
            dispatcherScope = get(named("appScope")),
            managerScope = get(named("appScope"))
        )
    }
}
