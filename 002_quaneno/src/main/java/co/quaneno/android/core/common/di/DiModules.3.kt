/*
 * Declares the internal Koin module that registers each core service as a lazily created
 * singleton, with constructor dependencies wired by type through get().
 */
package co.quaneno.android.core.common.di

import co.quaneno.android.core.internal.data.provider.DeviceInfoProvider
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.GyroCheck
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.SdkRuntimeContext
import co.quaneno.android.core.monitoring.background.BackgroundOrchestrator
import co.quaneno.android.core.monitoring.background.BackgroundRecorder
import co.quaneno.android.core.monitoring.background.stepsObserver.StepsObserver
import co.quaneno.android.core.monitoring.watchdog.HealthCheckManager
import co.quaneno.android.core.monitoring.watchdog.HealthCheckScheduler
import co.quaneno.android.core.motionLab.recorder.Recorder
import co.quaneno.android.core.platform.AppForegroundTracker
import co.quaneno.android.core.platform.analytics.AnalyticsService
import org.koin.dsl.module

internal val appModule = module {
	// Bound explicitly to PreferenceManager; the Scope and any parameters from the first lookup go
	// to the helper, and later lookups reuse that instance.
	single<PreferenceManager> {
		preferenceManager(this, it)
	}
	single {
		gyroCheck(this, it)
	}
	single {
		sdkRuntimeContext(this, it)
	}
	single {
		appForegroundTracker(this, it)
	}
	single { StepsObserver() }
    single { BackgroundOrchestrator(get()) }
    single { HealthCheckManager(get(), get(), get()) }
	single { HealthCheckScheduler(get(), get(), get(), get()) }
	single { AnalyticsService() }
    single { DeviceInfoProvider(get()) }
	single { OSTLogHandler(get()) }
	// Each get() resolves its constructor parameter's type when this singleton is first requested,
	// so a type with no definition fails then, not at module load.
	single { BackgroundRecorder(get(), get(), get(), get(), get(), get(), get()) }

    // ─── Core Motion Lab ───
    single { Recorder(get(), get(), get(), get(), get(), get()) }

}
