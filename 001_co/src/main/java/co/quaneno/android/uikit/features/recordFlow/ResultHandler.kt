/*
 * Turns the outcome of a motion recording into navigation: a fully analysed measurement goes to
 * the result callback, and anything else picks one error or summary destination.
 * handleMeasurementResult handles a measurement returned by analysis, while onAnalyseError handles
 * a failure reported by the analyser, optionally together with the device's network state. The
 * chosen screen depends on the result state, the error code and the activity type. For the static,
 * position and short errors, activity types without their own screen fall back to the walk
 * variant. The object keeps no state, so the two methods can be called in any order.
 */
package co.quaneno.android.uikit.features.recordFlow

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTAnalyserError
import co.quaneno.android.core.motionLab.OSTAnalysisError
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTResultState
import co.quaneno.android.core.motionLab.toAnalysisError
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorConnectivityDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorCurvyDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorGeneralDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorGenericRecordingShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorRomPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorServerIssueDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorShortRomDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticBalanceShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticRomDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticStsDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticTugDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStaticWalkDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStsPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorStsShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTimeOutDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTugPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorTugShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkNonRepetitiveDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorWalkShortDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.postSummary.EmptyAnalysisWithStepsDestination
import co.quaneno.android.uikit.utils.UIktDestination

/**
 * Stateless singleton. Every decision comes from the arguments of each call, and all effects go
 * through the supplied callbacks.
 */
internal object ResultHandler {

    /**
     * Each call ends in exactly one callback: either onMeasurementResult with the measurement, or
     * navigateTo with one destination.
     */
    fun handleMeasurementResult(
        motionMeasurement: OSTMotionMeasurement?,
        navigateTo: (UIktDestination) -> Unit,
        onMeasurementResult: (OSTMotionMeasurement) -> Unit
    ) {
        // The safe call makes a null measurement and a null resultState take the same null branch,
        // so both open the general error screen.
        when (motionMeasurement?.resultState) {
            null -> navigateTo(ErrorGeneralDestination)
            OSTResultState.FULL_ANALYSIS -> onMeasurementResult(motionMeasurement)
            OSTResultState.PARTIAL_ANALYSIS,
            OSTResultState.EMPTY_ANALYSIS -> {

                // A null step count is treated as zero, so hasSteps is true only for a positive
                // count, such as 12 steps.
                val hasSteps = (motionMeasurement.metadata.steps ?: 0) > 0
                // Only the two walk types qualify. A partial WALK with 12 steps opens the
                // empty-analysis-with-steps screen, while an STS recording with steps still goes
                // through the error mapping below.
                val shouldDisplayEmptyScreenWithSteps = setOf(
                    OSTActivityType.WALK,
                    OSTActivityType.DUAL_TASK_WALK_SUBTRACT
                ).contains(motionMeasurement.type) && hasSteps

                if (shouldDisplayEmptyScreenWithSteps) {
                    navigateTo(EmptyAnalysisWithStepsDestination)
                    // Returning here skips the error mapping, so a qualifying walk never also
                    // navigates to an error screen.
                    return
                }
                val error = motionMeasurement.error
                // A missing error, error type or code passes null into toAnalysisError. Any value
                // not matched by the branches below ends on the general error screen.
                val safeAnalysisError = error?.type?.code.toAnalysisError()
                when (safeAnalysisError) {
                    // Unlisted types, such as STATIC_BALANCE or GENERIC_RECORDING, are shown the
                    // static walk screen.
                    OSTAnalysisError.Static -> {
                        when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorStaticWalkDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStaticStsDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorStaticTugDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> {
                                navigateTo(ErrorStaticRomDestination)
                            }
                            else -> navigateTo(ErrorStaticWalkDestination)
                        }
                    }
                    OSTAnalysisError.Position -> {
                        when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorWalkPositionDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStsPositionDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorTugPositionDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> {
                                navigateTo(ErrorRomPositionDestination)
                            }
                            else -> navigateTo(ErrorWalkPositionDestination)
                        }
                    }
                    // This is the only error case in this method with a dedicated static balance
                    // screen. DUAL_TASK_WALK_SUBTRACT still gets the walk screen here.
                    OSTAnalysisError.Short -> {
                        when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorWalkShortDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStsShortDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorTugShortDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> {
                                navigateTo(ErrorShortRomDestination)
                            }
                            OSTActivityType.STATIC_BALANCE -> {
                                navigateTo(ErrorStaticBalanceShortDestination)
                            }
                            else -> navigateTo(ErrorWalkShortDestination)
                        }
                    }
                    // Curvy and non-repetitive errors open one fixed screen each, whatever the
                    // activity type.
                    OSTAnalysisError.Curvy -> navigateTo(ErrorCurvyDestination)
                    OSTAnalysisError.NonRepetitiveMovement -> navigateTo(ErrorWalkNonRepetitiveDestination)
                    else -> navigateTo(ErrorGeneralDestination)
                }
            }
        }
    }

    /**
     * The conditions are checked top to bottom, so a typed analyser error takes priority over
     * networkStatus. For example, Timeout with networkStatus false opens the timeout screen, not
     * the connectivity screen.
     */
    fun onAnalyseError(
        analyserError: OSTAnalyserError? = null,
        activityType: OSTActivityType? = null,
        networkStatus: Boolean,
        currentRoute: String?,
        navigateTo: (UIktDestination) -> Unit
    ) {
        when {
            // Unlike the measurement path, a too-short error has a separate screen for
            // GENERIC_RECORDING. Other unlisted types get the walk screen.
            analyserError is OSTAnalyserError.TooShort -> {
                when (activityType) {
                    OSTActivityType.WALK -> navigateTo(ErrorWalkShortDestination)
                    OSTActivityType.STS -> navigateTo(ErrorStsShortDestination)
                    OSTActivityType.TUG -> navigateTo(ErrorTugShortDestination)
                    OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> {
                        navigateTo(ErrorShortRomDestination)
                    }
                    OSTActivityType.STATIC_BALANCE -> {
                        navigateTo(ErrorStaticBalanceShortDestination)
                    }
                    OSTActivityType.GENERIC_RECORDING -> {
                        navigateTo(ErrorGenericRecordingShortDestination)
                    }
                    else -> navigateTo(ErrorWalkShortDestination)
                }
            }

            analyserError is OSTAnalyserError.Timeout -> {
                navigateTo(ErrorTimeOutDestination)
            }

            analyserError is OSTAnalyserError.General -> {
                navigateTo(ErrorGeneralDestination)
            }

            analyserError is OSTAnalyserError.ServerError -> {
                navigateTo(ErrorServerIssueDestination)
            }

            // This branch is reached either by an explicit NetworkError, or by being offline when
            // the error is null or of another subtype. The route check compares against the
            // destination's fully qualified class name, so nothing is navigated only when
            // currentRoute holds exactly that string. In that case the call ends without any
            // callback.
            analyserError is OSTAnalyserError.NetworkError || !networkStatus -> {
                // Avoid stacking the connectivity screen on top of itself
                if (currentRoute != ErrorConnectivityDestination::class.qualifiedName) {
                    navigateTo(ErrorConnectivityDestination)
                }
            }

            else -> navigateTo(ErrorGeneralDestination)
        }
    }
}
