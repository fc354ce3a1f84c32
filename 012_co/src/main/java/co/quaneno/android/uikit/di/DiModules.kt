/*
 * Declares a Koin module that wires the UI kit's shared services and view models. Preferences,
 * audio players, the permissions manager and the analytics tracker are singletons built from the
 * Android context. View models receive them through get(), which resolves each argument by its
 * declared type. The permission wizard view model also takes three values that the caller supplies
 * when it is injected.
 */
package co.quaneno.android.uikit.di

import android.content.Context
import co.quaneno.android.core.internal.utils.CorePreferences
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.uikit.features.audio.AudioPlayer
import co.quaneno.android.uikit.features.audio.MediaPlayerAudioPlayer
import co.quaneno.android.uikit.features.audio.TTSPlayer
import co.quaneno.android.uikit.features.audio.TTSPlayerImpl
import co.quaneno.android.uikit.features.carlog.presentation.CareLogViewModel
import co.quaneno.android.uikit.features.permissions.OSTPermissionMode
import co.quaneno.android.uikit.features.permissions.PermissionWizardViewModel
import co.quaneno.android.uikit.features.permissions.PermissionsManager
import co.quaneno.android.uikit.features.permissions.PermissionsManagerImpl
import co.quaneno.android.uikit.features.permissions.analytics.PermissionAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.summary.presentation.SummaryViewModel
import co.quaneno.android.uikit.utils.ResourceProvider
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * With createdAtStart set to false, each single is built lazily on its first request rather than
 * when Koin starts.
 */
val viewModelModule = module(createdAtStart = false) {

    // Utilities
    single { ResourceProvider(androidContext()) }

    // This is bound to the CorePreferences interface, so any get() asking for CorePreferences,
    // including the permissions manager and wizard below, receives this one PreferenceManager
    // backed by a private SharedPreferences file.
    single<CorePreferences> {
        PreferenceManager(
            androidContext().getSharedPreferences("core_prefs", Context.MODE_PRIVATE)
        )
    }

    // Each player is registered under its interface, so consumers depend on AudioPlayer or
    // TTSPlayer and share a single instance.
    single<AudioPlayer> { MediaPlayerAudioPlayer(androidContext()) }
    single<TTSPlayer> { TTSPlayerImpl(androidContext()) }

    single<PermissionsManager> {
        PermissionsManagerImpl(
            activity = androidContext(),
            corePreferences = get()
        )
    }

    single { PermissionAnalyticsTracker(get()) }

    // ViewModels
    viewModel { MotionRecorderViewModel(get(), get(), get(), get()) }
    viewModel { SummaryViewModel(get(), get()) }
    viewModel { CareLogViewModel(get(), get()) }
    // The parameters are destructured by position from the parametersOf values given at injection,
    // so callers must pass the completion callback, intro flag and permission mode in exactly this
    // order and with these types.
    viewModel { (
        onWizardCompletion: permissionWizardCompletion,
        showIntroAndExplanations: Boolean,
        permissionMode: OSTPermissionMode
    ) ->
        PermissionWizardViewModel(
            corePreferences = get(),
            permissionsManager = get(),
            permissionAnalyticsTracker = get(),
            onWizardCompletion = onWizardCompletion,
            showIntroAndExplanations = showIntroAndExplanations,
            permissionMode = permissionMode
        )
    }
}
