package co.quaneno.android.core.internal.di

import androidx.work.WorkManager
import co.quaneno.android.core.internal.data.datasources.local.datastore.AnalyticsCredentialsDataStore
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepository
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepositoryImpl
import co.quaneno.android.core.internal.data.repository.AuthRepository
import co.quaneno.android.core.internal.data.repository.AuthRepositoryImpl
import co.quaneno.android.core.internal.data.repository.ConfigRepository
import co.quaneno.android.core.internal.data.repository.ConfigRepositoryImpl
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepositoryImpl
import co.quaneno.android.core.internal.data.repository.MotionRepository
import co.quaneno.android.core.internal.data.repository.MotionRepositoryImpl
import co.quaneno.android.core.internal.logging.writers.EventJsonlWriter
import co.quaneno.android.core.internal.logging.writers.EventJsonlWriterImpl
import co.quaneno.android.core.internal.recorder.SensorManager
import co.quaneno.android.core.internal.recorder.SensorManagerImpl
import co.quaneno.android.core.internal.recorder.VibrationManager
import co.quaneno.android.core.internal.recorder.VibrationManagerImpl
import co.quaneno.android.core.internal.recorder.WakeLockManager
import co.quaneno.android.core.internal.recorder.WakeLockManagerImpl
import co.quaneno.android.core.internal.utils.HeartbeatManager
import co.quaneno.android.core.internal.utils.HeartbeatManagerImpl
import co.quaneno.android.core.internal.utils.ServiceManager
import co.quaneno.android.core.internal.utils.ServiceManagerImpl
import co.quaneno.android.core.internal.utils.files.FileHandler
import co.quaneno.android.core.internal.utils.files.FileHandlerImpl
import co.quaneno.android.core.internal.utils.permissions.PermissionsManager
import co.quaneno.android.core.internal.utils.permissions.PermissionsManagerImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

// Private factory functions that build the repositories, managers and helpers
// registered as singletons in the Koin repository module.

private fun createMotionMeasurementRepository(scope: Scope, it: ParametersHolder): MotionMeasurementRepository {
    // Each dependency is resolved by its parameter's type when the singleton is first requested,
    // not when the module loads.
    return MotionMeasurementRepositoryImpl(
        localDataSource = scope.get(),
        remoteDataSource = scope.get(),
        preferenceManager = scope.get(),
        logger = scope.get(),
        analyticsHandler = scope.get(),
        fileHandler = scope.get()
    )
}

/**
 * The "networkScope" qualifier must match the name the coroutine scope is registered under. An
 * unqualified get() would not resolve to that definition.
 */
private fun createConfigRepository(scope: Scope, it: ParametersHolder): ConfigRepository {
    // androidContext() throws if startKoin was not given a context through androidContext(). Every
    // factory below depends on that setup.
    val context = scope.androidContext()

    return ConfigRepositoryImpl(
        context = context,
        remoteDataSource = scope.get(),
        workManagerScheduler = scope.get(),
        preferenceManager = scope.get(),
        backgroundOrchestrator = scope.get(),
        logHandler = scope.get(),
        authRepository = scope.get(),
        networkScope = scope.get(named("networkScope"))
    )
}

private fun createAnalyticsCredentialsDataStore(scope: Scope, it: ParametersHolder): AnalyticsCredentialsDataStore {
    return AnalyticsCredentialsDataStore(scope.androidContext(), scope.get())
}

/**
 * Each get() is resolved from the type of the constructor parameter it fills. Reordering the
 * constructor's parameters changes what is looked up, not how the call reads here.
 */
private fun createAnalyticsCredentialsRepository(scope: Scope, it: ParametersHolder): AnalyticsCredentialsRepository {
    return AnalyticsCredentialsRepositoryImpl(scope.get(), scope.get(), scope.get())
}

/**
 * WorkManager.getInstance returns the process-wide instance. It throws IllegalStateException if
 * WorkManager has not been initialised, either by its default initializer or by a
 * Configuration.Provider.
 */
private fun createWorkManager(scope: Scope, it: ParametersHolder): WorkManager {
    return WorkManager.getInstance(scope.androidContext())
}

private fun createAuthRepository(scope: Scope, it: ParametersHolder): AuthRepository {
    return AuthRepositoryImpl(
        context = scope.androidContext(),
        preferenceManager = scope.get(),
        remoteDataSource = scope.get(),
        logHandler = scope.get(),
        deviceInfoProvider = scope.get()
    )
}

private fun createFileHandler(scope: Scope, it: ParametersHolder): FileHandler {
    return FileHandlerImpl(scope.androidContext(), scope.get())
}

private fun createEventJsonlWriter(scope: Scope, it: ParametersHolder): EventJsonlWriter {
    // The cap works out as 10 * 1024 * 1024 = 10,485,760 bytes.
    return EventJsonlWriterImpl(
        context = scope.androidContext(),
        logHandler = scope.get(),
        // 10 MiB
        maxFileSizeBytes = 10485760L
    )
}

private fun createServiceManager(scope: Scope, it: ParametersHolder): ServiceManager {
    return ServiceManagerImpl(scope.androidContext(), scope.get())
}

private fun createWakeLockManager(scope: Scope, it: ParametersHolder): WakeLockManager {
    return WakeLockManagerImpl(scope.androidContext())
}

private fun createSensorManager(scope: Scope, it: ParametersHolder): SensorManager {
    return SensorManagerImpl(scope.androidContext())
}

private fun createVibrationManager(scope: Scope, it: ParametersHolder): VibrationManager {
    return VibrationManagerImpl(scope.androidContext())
}

private fun createPermissionsManager(scope: Scope, it: ParametersHolder): PermissionsManager {
    return PermissionsManagerImpl(scope.androidContext())
}

private fun createMotionRepository(scope: Scope, it: ParametersHolder): MotionRepository {
    return MotionRepositoryImpl(scope.get())
}

/**
 * All five get() calls are resolved by the matching parameter type, so each of those types needs a
 * definition in the graph. A missing definition throws NoDefinitionFoundException when this
 * singleton is first built.
 */
private fun createHeartbeatManager(scope: Scope, it: ParametersHolder): HeartbeatManager {
    return HeartbeatManagerImpl(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get()
    )
}
