package co.quaneno.android.core.common.di

import androidx.work.WorkManager
import co.quaneno.android.core.common.data.datasources.remote.ktor.CoreDataSource
import co.quaneno.android.core.common.recorder.SensorManager
import co.quaneno.android.core.common.recorder.SensorManagerImpl
import co.quaneno.android.core.common.recorder.WakeLockManager
import co.quaneno.android.core.common.recorder.WakeLockManagerImpl
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.common.utils.files.FileHandlerImpl
import co.quaneno.android.core.common.utils.permissions.PermissionsManager
import co.quaneno.android.core.common.utils.permissions.PermissionsManagerImpl
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepository
import co.quaneno.android.core.insights.data.repository.MotionIntelligenceRepositoryImpl
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.monitoring.background.BgRepositoryImpl
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManager
import co.quaneno.android.core.monitoring.heartbeat.HeartbeatManagerImpl
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepositoryImpl
import co.quaneno.android.core.motionLab.recorder.ServiceManager
import co.quaneno.android.core.motionLab.recorder.ServiceManagerImpl
import co.quaneno.android.core.motionLab.recorder.VibrationManager
import co.quaneno.android.core.motionLab.recorder.VibrationManagerImpl
import co.quaneno.android.core.platform.auth.AuthRepository
import co.quaneno.android.core.platform.auth.AuthRepositoryImpl
import co.quaneno.android.core.platform.features.FeaturesRepository
import co.quaneno.android.core.platform.features.FeaturesRepositoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

// Factories that build the repositories, data sources and device managers from the Koin scope.

private fun Scope.createBgRepository(bp: ParametersHolder): BgRepository =
    BgRepositoryImpl(get(), get(), get(), get())

/**
 * Each get() is resolved by the type of the constructor parameter in that position, so adding or
 * reordering constructor parameters needs no change here, but every type must have a binding.
 */
private fun Scope.createMotionMeasurementRepository(bp: ParametersHolder): MotionMeasurementRepository =
    MotionMeasurementRepositoryImpl(get(), get(), get(), get(), get(), get())

private fun Scope.createFeaturesRepository(bp: ParametersHolder): FeaturesRepository =
    FeaturesRepositoryImpl(get(), get(), get())

/**
 * The endpoint is read once, when this runs, so changing customEndPoint later only affects
 * CoreDataSource instances built after the change.
 */
private fun Scope.createCoreDataSource(bp: ParametersHolder): CoreDataSource {
    val preferenceManager = get<PreferenceManager>()
    return CoreDataSource(
        get(named("oneStepClient")),
        preferenceManager.customEndPoint ?: "https://app.vendor.example/api/",
        get()
    )
}

/**
 * getInstance returns the process-wide WorkManager, so every injection shares one work queue.
 */
private fun Scope.createWorkManager(bp: ParametersHolder): WorkManager =
    WorkManager.getInstance(androidContext())

private fun Scope.createAuthRepository(bp: ParametersHolder): AuthRepository =
    AuthRepositoryImpl(
        androidContext(), get(), get(), get(), get(),
        get()
    )

/**
 * androidContext() throws if Koin was started without an Android context, so all context-based
 * factories depend on that setup.
 */
private fun Scope.createFileHandler(bp: ParametersHolder): FileHandler =
    FileHandlerImpl(androidContext(), get())

private fun Scope.createServiceManager(bp: ParametersHolder): ServiceManager =
    ServiceManagerImpl(androidContext(), get())

private fun Scope.createWakeLockManager(bp: ParametersHolder): WakeLockManager =
    WakeLockManagerImpl(androidContext())

private fun Scope.createSensorManager(bp: ParametersHolder): SensorManager =
    SensorManagerImpl(androidContext())

private fun Scope.createVibrationManager(bp: ParametersHolder): VibrationManager =
    VibrationManagerImpl(androidContext())

private fun Scope.createPermissionsManager(bp: ParametersHolder): PermissionsManager =
    PermissionsManagerImpl(androidContext())

private fun Scope.createMotionIntelligenceRepository(bp: ParametersHolder): MotionIntelligenceRepository =
    MotionIntelligenceRepositoryImpl(get())

private fun Scope.createHeartbeatManager(bp: ParametersHolder): HeartbeatManager =
    HeartbeatManagerImpl(androidContext(), get(), get(), get(), get(), get())
