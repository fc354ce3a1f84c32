/*
 * Turns the outcome of a motion analysis into a single navigation step. handleMeasurementResult
 * inspects a finished measurement. A full analysis goes to the caller's result callback and a
 * missing measurement goes to the general error screen. Empty or partial analyses go either to a
 * steps-only screen or to an error screen chosen by error code and activity type. onAnalyseError
 * handles analyser failures by error subtype, then by network status. The object holds no state,
 * and each path calls navigateTo at most once.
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
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorRomPositionDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorServerIssueDestination
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors.ErrorShortRomDestination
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
 * A stateless singleton, so callers pass the navigation and result handling in as lambdas and the
 * routing rules can be exercised without a navigation host.
 */
object ResultHandler {
    /**
     * The return value of onMeasurementResult is ignored here. Only its side effect matters to
     * this routing.
     */
    fun handleMeasurementResult(
        motionMeasurement: OSTMotionMeasurement?,
        navigateTo: (UIktDestination) -> Unit,
        onMeasurementResult: (OSTMotionMeasurement) -> Int
    ) {
        // A null measurement and a measurement with a null resultState both reach the null branch
        // through the safe call.
        when (motionMeasurement?.resultState) {
            null -> navigateTo(ErrorGeneralDestination)
            // A full analysis is handed back to the caller instead of being routed here, so
            // navigateTo is not called on this path.
            OSTResultState.FULL_ANALYSIS -> onMeasurementResult(motionMeasurement)
            OSTResultState.EMPTY_ANALYSIS -> {
                // A missing step count counts as zero. For example, steps = 12 gives true, while
                // steps = null or 0 gives false.
                val hasSteps = (motionMeasurement.metadata.steps ?: 0) > 0
                // Only WALK and DUAL_TASK_WALK_SUBTRACT qualify. An STS measurement with 30 steps
                // still falls through to the error mapping below.
                val requiresSteps = setOf(
                    OSTActivityType.WALK,
                    OSTActivityType.DUAL_TASK_WALK_SUBTRACT
                ).contains(motionMeasurement.type)

                // Example: type WALK with steps = 12 goes to EmptyAnalysisWithStepsDestination
                // whatever the error code is, because the error is never read on this path.
                val shouldDisplayEmptyScreenWithSteps = requiresSteps && hasSteps

                if (shouldDisplayEmptyScreenWithSteps) {
                    navigateTo(EmptyAnalysisWithStepsDestination)
                } else {
                    // The raw error code, possibly null, is mapped into an OSTAnalysisError.
                    // Anything that maps outside the four cases below ends on the general error
                    // screen.
                    val error = toAnalysisError(motionMeasurement.error?.code)
                    when (error) {
                        OSTAnalysisError.Curvy -> navigateTo(ErrorCurvyDestination)
                        // Position, Short and Static share one pattern. WALK, STS and TUG each get
                        // their own screen, both knee ROM types share one, and any other type,
                        // such as DUAL_TASK_WALK_SUBTRACT, falls back to the walk screen.
                        OSTAnalysisError.Position -> when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorWalkPositionDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStsPositionDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorTugPositionDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> navigateTo(
                                ErrorRomPositionDestination
                            )

                            else -> navigateTo(ErrorWalkPositionDestination)
                        }

                        OSTAnalysisError.Short -> when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorWalkShortDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStsShortDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorTugShortDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> navigateTo(
                                ErrorShortRomDestination
                            )

                            else -> navigateTo(ErrorWalkShortDestination)
                        }

                        OSTAnalysisError.Static -> when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorStaticWalkDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStaticStsDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorStaticTugDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> navigateTo(
                                ErrorStaticRomDestination
                            )

                            else -> navigateTo(ErrorStaticWalkDestination)
                        }

                        // This uses the walk screen for every activity type, unlike the cases
                        // above.
                        OSTAnalysisError.NonRepetitiveMovement -> navigateTo(
                            ErrorWalkNonRepetitiveDestination
                        )

                        else -> {
                            navigateTo(ErrorGeneralDestination)
                        }
                    }
                }
            }

            // This branch repeats the EMPTY_ANALYSIS logic line for line, so a change to the step
            // rule or the error mapping must be made in both branches to keep them consistent.
            OSTResultState.PARTIAL_ANALYSIS -> {
                val hasSteps = (motionMeasurement.metadata.steps ?: 0) > 0
                val requiresSteps = setOf(
                    OSTActivityType.WALK,
                    OSTActivityType.DUAL_TASK_WALK_SUBTRACT
                ).contains(motionMeasurement.type)

                val shouldDisplayEmptyScreenWithSteps = requiresSteps && hasSteps

                if (shouldDisplayEmptyScreenWithSteps) {
                    navigateTo(EmptyAnalysisWithStepsDestination)
                } else {
                    val error = toAnalysisError(motionMeasurement.error?.code)
                    when (error) {
                        OSTAnalysisError.Curvy -> navigateTo(ErrorCurvyDestination)
                        OSTAnalysisError.Position -> when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorWalkPositionDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStsPositionDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorTugPositionDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> navigateTo(
                                ErrorRomPositionDestination
                            )

                            else -> navigateTo(ErrorWalkPositionDestination)
                        }

                        OSTAnalysisError.Short -> when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorWalkShortDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStsShortDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorTugShortDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> navigateTo(
                                ErrorShortRomDestination
                            )

                            else -> navigateTo(ErrorWalkShortDestination)
                        }

                        OSTAnalysisError.Static -> when (motionMeasurement.type) {
                            OSTActivityType.WALK -> navigateTo(ErrorStaticWalkDestination)
                            OSTActivityType.STS -> navigateTo(ErrorStaticStsDestination)
                            OSTActivityType.TUG -> navigateTo(ErrorStaticTugDestination)
                            OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> navigateTo(
                                ErrorStaticRomDestination
                            )

                            else -> navigateTo(ErrorStaticWalkDestination)
                        }

                        OSTAnalysisError.NonRepetitiveMovement -> navigateTo(
                            ErrorWalkNonRepetitiveDestination
                        )

                        else -> {
                            navigateTo(ErrorGeneralDestination)
                        }
                    }
                }
            }
        }
    }

    /**
     * The checks run in a fixed order: specific analyser error subtypes first, then network
     * status, then connectivity. A subtype match therefore wins even when the device is offline.
     */
    fun onAnalyseError(
        analyserError: OSTAnalyserError? = null,
        activityType: OSTActivityType? = null,
        networkStatus: Boolean,
        currentRoute: String?,
        navigateTo: (UIktDestination) -> Unit
    ) {
        // TooShort is the only subtype whose screen depends on activityType. A null activityType
        // goes to the else arm and shows the walk screen.
        if (analyserError is OSTAnalyserError.TooShort) {
            when (activityType) {
                OSTActivityType.WALK -> navigateTo(ErrorWalkShortDestination)
                OSTActivityType.STS -> navigateTo(ErrorStsShortDestination)
                OSTActivityType.TUG -> navigateTo(ErrorTugShortDestination)
                OSTActivityType.ROM_KNEE_FLEX, OSTActivityType.ROM_KNEE_EXT -> navigateTo(
                    ErrorShortRomDestination
                )

                else -> navigateTo(ErrorWalkShortDestination)
            }
        } else if (analyserError is OSTAnalyserError.Timeout) {
            // Timeout, General and ServerError each map to one fixed screen whatever the activity
            // or network state.
            navigateTo(ErrorTimeOutDestination)
        } else if (analyserError is OSTAnalyserError.General) {
            navigateTo(ErrorGeneralDestination)
        } else if (analyserError is OSTAnalyserError.ServerError) {
            navigateTo(ErrorServerIssueDestination)
        } else if (analyserError !is OSTAnalyserError.NetworkError && networkStatus) {
            // Reached for any other error, including a null analyserError, when networkStatus is
            // true. For example, null with networkStatus = true shows the general error screen,
            // while null with false shows the connectivity screen.
            navigateTo(ErrorGeneralDestination)
        } else {
            // Avoid navigating to the connectivity screen again while it is already shown
            if (currentRoute != ErrorConnectivityDestination::class.java.simpleName) {
                // Reached for NetworkError with any network status, or for other unmatched errors
                // when networkStatus is false. The route check above compares against the simple
                // class name, so currentRoute must be in that form for the check to match.
                navigateTo(ErrorConnectivityDestination)
            }
        }
    }
}
