/*
 * Turns the outcome of a motion analysis into the next walk-flow step. Successful analyses go to
 * the caller's callback. Empty or missing results and analyser failures navigate to a route named
 * after a WalkFlowScreensType constant, so destinations must be registered under exactly those
 * names.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.navigation.NavHostController

import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.core.external.models.measurement.OSTResultState
import co.quaneno.android.core.external.models.recording.OSTAnalyserError
import co.quaneno.android.core.external.models.recording.OSTAnalysisError
import co.quaneno.android.core.external.models.recording.toAnalysisError
import co.quaneno.android.uikit.navigation.WalkFlowScreensType

object ResultHandler {
    fun handleMeasurementResult(
        motionMeasurement: OSTMotionMeasurement?,
        navigator: NavHostController,
        onMeasurementResult: (OSTMotionMeasurement?) -> Int
    ) {
        // The safe call sends a null measurement and a null result state to the same null branch,
        // which opens the general redo screen.
        when (motionMeasurement?.resultState) {
            OSTResultState.FULL_ANALYSIS,
            OSTResultState.PARTIAL_ANALYSIS -> onMeasurementResult(motionMeasurement)
            OSTResultState.EMPTY_ANALYSIS -> {
                // A missing step count is treated as 0. For example, steps = 3 opens the
                // with-steps screen, while steps = null or 0 falls through to the error-code
                // check.
                if ((motionMeasurement.metadata.steps ?: 0) > 0) {
                    navigator.navigate(WalkFlowScreensType.EMPTY_ANALYSIS_WITH_STEPS.name)
                } else {
                    // Only the Static and Curvy codes get dedicated redo screens; every other
                    // mapped code goes to general redo.
                    when (motionMeasurement.error?.code.toAnalysisError()) {
                        OSTAnalysisError.Static -> navigator.navigate(WalkFlowScreensType.ERROR_REDO_NO_STEPS.name)
                        OSTAnalysisError.Curvy -> navigator.navigate(WalkFlowScreensType.ERROR_REDO_TOO_MANY_TURNS.name)
                        else -> navigator.navigate(WalkFlowScreensType.ERROR_GENERAL_REDO.name)
                    }
                }
            }
            null -> {
                navigator.navigate(WalkFlowScreensType.ERROR_GENERAL_REDO.name)
            }
        }
    }

    fun onAnalyseError(analyserError: OSTAnalyserError? = null, navigator: NavHostController, networkStatus: Boolean) {
        when{
            analyserError is OSTAnalyserError.Timeout -> navigator.navigate(WalkFlowScreensType.ERROR_TIMEOUT.name)
            analyserError is OSTAnalyserError.General -> navigator.navigate(WalkFlowScreensType.ERROR_GENERAL_REDO.name)
            analyserError is OSTAnalyserError.ServerError -> navigator.navigate(WalkFlowScreensType.ERROR_SERVER_ISSUE.name)
            else -> {
                // This branch is reached for NetworkError, for null and for any other error type.
                // A non-network error with the network up goes to general redo. A NetworkError, or
                // any error while networkStatus is false (for example null with networkStatus =
                // false), goes to the connectivity screen.
                if (analyserError !is OSTAnalyserError.NetworkError && networkStatus)
                    navigator.navigate(WalkFlowScreensType.ERROR_GENERAL_REDO.name)
                else {
                    // Avoid stacking the connectivity screen on top of itself
                    val currentRoute = navigator.currentBackStackEntry?.destination?.route
                    if (currentRoute != (WalkFlowScreensType.ERROR_CONNECTIVITY.name)) {
                        navigator.navigate(WalkFlowScreensType.ERROR_CONNECTIVITY.name)
                    }
                }
            }
        }
    }
}
