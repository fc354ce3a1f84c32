/*
 * Turns each analyser state from the recording service into screen feedback on the view model. It
 * logs the state and sets the subtitle for Uploading, Analyzing and Analyzed. On Analyzed it hands
 * the stored measurement to the result callback, and on Failed it reports the error.
 * collectAnalyseState attaches it to the service's analyser state flow, so each emit runs inside
 * that collecting job.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import android.util.Log

import co.quaneno.android.core.motionLab.OSTAnalyserState
import co.quaneno.android.uikit.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class AnalyserStateCollector(private val viewModel: MotionRecorderViewModel) : FlowCollector<OSTAnalyserState> {
    override suspend fun emit(state: OSTAnalyserState) {
        when (state) {
            OSTAnalyserState.Idle -> {
                Log.d(MotionRecorderViewModel.TAG, "AnalysedState.Idle")
            }
            OSTAnalyserState.Uploading -> {
                Log.d(MotionRecorderViewModel.TAG, "AnalysedState.Uploading")
                // Generic recordings skip analysis and are only uploaded, so they get the upload
                // text instead of the analysis text.
                val text = if (viewModel.skipsAnalysis) {
                    viewModel.resourceProvider.getString(R.string.generic_recording_uploading_in_progress)
                } else {
                    viewModel.resourceProvider.getString(R.string.analyzing_in_progress)
                }
                viewModel.subtitle.value = text
            }
            OSTAnalyserState.Analyzing -> {
                Log.d(MotionRecorderViewModel.TAG, "AnalysedState.Analyzing")
                viewModel.subtitle.value = viewModel.resourceProvider.getString(R.string.generating_report)
            }
            OSTAnalyserState.Analyzed -> {
                Log.d(MotionRecorderViewModel.TAG, "AnalysedState.Analyzed")
                // Stops the 30-second UI timeout so it cannot report a Timeout error while the
                // result is being delivered.
                viewModel.uiTimeoutJob?.cancel()

                viewModel.subtitle.value = viewModel.resourceProvider.getString(R.string.preparing_results)

                // Keep the "preparing results" subtitle visible briefly before delivering the result
                delay(2000)

                // Delivers whatever analyse() has stored in motionMeasurement by this point, which
                // may be null.
                viewModel.onMeasurementResult(viewModel.motionMeasurement.value)
            }
            is OSTAnalyserState.Failed -> {
                Log.d(MotionRecorderViewModel.TAG, "AnalysedState.Failed error: ${state.error}, exception: ${state.throwable}")
                // On failure the timeout is stopped and all jobs are cleared before the error goes
                // out. reportError delivers it only if no error was reported since analyse()
                // began.
                viewModel.uiTimeoutJob?.cancel()
                viewModel.clearJobs()
                viewModel.reportError(state.error)
            }
        }
    }
}
