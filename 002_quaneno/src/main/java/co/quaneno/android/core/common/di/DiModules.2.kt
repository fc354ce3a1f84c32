package co.quaneno.android.core.common.di

import co.quaneno.android.core.common.deviceInfo.DeviceInfoProvider
import co.quaneno.android.core.common.deviceInfo.DeviceInfoProviderImpl
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.logging.OSTLogger
import co.quaneno.android.core.common.recorder.SensorManager
import co.quaneno.android.core.common.recorder.WakeLockManager
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.SdkRuntimeContext
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.monitoring.background.BackgroundRecorder
import co.quaneno.android.core.monitoring.background.BackgroundRecorderImpl
import co.quaneno.android.core.monitoring.background.BgRepository
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.recorder.Recorder
import co.quaneno.android.core.motionLab.recorder.RecorderImpl
import co.quaneno.android.core.motionLab.recorder.ServiceManager
import co.quaneno.android.core.motionLab.recorder.SoundRecorder
import co.quaneno.android.core.motionLab.recorder.VibrationManager
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.analytics.AnalyticsService
import co.quaneno.android.core.platform.analytics.AnalyticsServiceImpl
import co.quaneno.kmp.ingest.IngestPipeline
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Each single is built on first request and reused afterwards, so its dependencies only need to be
 * registered before that first use, not before this module loads.
 */
val appModule = module {

    single<AnalyticsService> {
        // The cast assumes the registered PreferenceManager is a CorePreferences; any other
        // implementation fails with ClassCastException when AnalyticsService is first resolved.
        AnalyticsServiceImpl(get<OSTLogHandler>(), get<PreferenceManager>() as CorePreferences, get<IngestPipeline>())
    }

    single<DeviceInfoProvider> {
        DeviceInfoProviderImpl()
    }

    // Both recorders and AnalyticsService share this one logger. The lambda lets OSTLogger be
    // built without IngestPipeline, whereas AnalyticsService requires it.
    single<OSTLogHandler> {
        // The ingest pipeline is looked up lazily from the root scope and may not be registered.
        OSTLogger(androidContext(), get<PreferenceManager>(), get<SdkRuntimeContext>()) { getKoin().getOrNull<IngestPipeline>() }
    }

    single<BackgroundRecorder> {
        BackgroundRecorderImpl(
            androidContext(),
            get<BgRepository>(),
            get<OSTLogHandler>(),
            get<AnalyticsService>(),
            get<SensorManager>(),
            get<WakeLockManager>(),
            get<FileHandler>(),
        )
    }

    // The scope must be registered under the "appScope" qualifier; an unqualified CoroutineScope
    // binding does not satisfy it.
    single<Recorder> {
        RecorderImpl(
            androidContext(),
            get<MotionMeasurementRepository>(),
            get<OSTLogHandler>(),
            get<AnalyticsService>(),
            get<ServiceManager>(),
            get<WakeLockManager>(),
            get<SensorManager>(),
            get<VibrationManager>(),
            get<FileHandler>(),
            get<PreferenceManager>(),
            get<SoundRecorder>(),
            get<CoroutineScope>(named("appScope")),
            get<AppForegroundTracker>(),
        )
    }
}
