/*
 * Creates the kit's view models by matching the requested class and filling each constructor from
 * UiKitServiceLocator. Any other class throws IllegalArgumentException.
 */
package co.quaneno.android.uikit.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.quaneno.android.uikit.features.carlog.presentation.CareLogViewModel
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.features.summary.presentation.SummaryViewModel

/** Builds the kit's view models from [UiKitServiceLocator]. */
object UiKitViewModelFactory : ViewModelProvider.Factory {
    /**
     * The cast is unchecked, but each branch builds exactly the class it matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = with(UiKitServiceLocator) {
        // Matches by exact class equality, so a subclass of a listed view model falls through to
        // the exception.
        when (modelClass) {
            // Its services come from the locator, so UiKitServiceLocator.initialize must have run
            // first.
            MotionRecorderViewModel::class.java ->
                MotionRecorderViewModel(resourceProvider, audioPlayer, ttsPlayer, corePreferences, recordFlowAnalyticsTracker)
            CareLogViewModel::class.java -> CareLogViewModel(resourceProvider)
            SummaryViewModel::class.java -> SummaryViewModel(resourceProvider, corePreferences)
            else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
        } as T
    }
}
