/*
 * Shows the connecting sheet, waits three seconds, then asks the view model to analyse; it must
 * run inside a coroutine.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.runtime.MutableState

import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel

import kotlinx.coroutines.delay

suspend fun analyseAfterConnecting(
    viewModel: MotionRecorderViewModel,
    showConnectingSheet: MutableState<Boolean>,
) {
    showConnectingSheet.value = true
    delay(3000)
    viewModel.analyse()
}
