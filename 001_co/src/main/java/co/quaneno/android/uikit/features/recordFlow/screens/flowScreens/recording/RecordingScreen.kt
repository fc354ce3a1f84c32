/*
 * Registers the Recording destination in the navigation graph and passes the shared view model and
 * the caller's result, error and back callbacks straight through to RecordingScreenContent. Its
 * only addition is an onRecording callback that calls viewModel.showToolbar(false).
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAnalyserError
import co.quaneno.android.core.motionLab.OSTMotionMeasurement

/**
 * Registers the Recording screen destination.
 * Delegates UI to [RecordingScreenContent].
 */
fun NavGraphBuilder.recordingScreen(
    viewModel: MotionRecorderViewModel,
    onMeasurementResult: (OSTMotionMeasurement?) -> Unit,
    onError: (OSTAnalyserError, OSTActivityType) -> Unit,
    onBackPress: () -> Unit
) {
    composable<RecordingDestination> {
        val defaultModifier = Modifier
        // Keying remember on viewModel keeps the same lambda instance across recompositions, and a
        // new one is made only when a different view model is passed in.
        val onHideToolbar = remember(viewModel) { { viewModel.showToolbar(false) } }
        RecordingScreenContent(
            modifier = defaultModifier,
            viewModel = viewModel,
            onMeasurementResult = onMeasurementResult,
            onBackPress = onBackPress,
            onRecording = onHideToolbar,
            onError = onError
        )
    }
}
