/*
 * Declares a Koin module of singletons: a ResourceProvider and an AudioPlayer, both built from the
 * Android context, plus two view models that share those instances.
 */
package co.quaneno.android.uikit.di

import co.quaneno.android.uikit.features.audio.AudioPlayer
import co.quaneno.android.uikit.features.audio.MediaPlayerAudioPlayer
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.summery.presentation.SummeryViewModel
import co.quaneno.android.uikit.utils.ResourceProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val viewModelModule: Module = module {
    single {
        ResourceProvider(androidContext())
    }
    // Bound under the AudioPlayer type, so lookups, like the one below, must request AudioPlayer
    // rather than MediaPlayerAudioPlayer.
    single<AudioPlayer> {
        MediaPlayerAudioPlayer(androidContext())
    }
    single {
        val provider: ResourceProvider = get()
        MotionRecorderViewModel(provider, get<AudioPlayer>())
    }
    single { SummeryViewModel(get<ResourceProvider>()) }
}
