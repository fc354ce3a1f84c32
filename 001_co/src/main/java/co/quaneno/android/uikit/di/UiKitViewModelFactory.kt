package co.quaneno.android.uikit.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel

/** Builds the kit's view models from [UiKitServiceLocator]. */
object UiKitViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = with(UiKitServiceLocator) {
        when (modelClass) {
            MotionRecorderViewModel::class.java ->
                MotionRecorderViewModel(resourceProvider, audioPlayer, ttsPlayer, corePreferences, recordFlowAnalyticsTracker)
            else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
        } as T
    }
}
