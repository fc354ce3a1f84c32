/*
 * Registers the timeout error destination in a navigation graph. When the screen enters
 * composition, it reports a "still analyzing" screen event once. It then builds the screen data
 * from DataFactory and renders it with UiKitScreen. Both the continue selection and the back press
 * record the same error-continue event with the "time_out" type, then call navigateToStart.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

/**
 * This value is sent as errorScreenType with both the selection and the back-press events.
 */
private const val ERROR_TYPE = "time_out"

 /**
  * The optional getters default to returning null, so callers without measurement data report null
  * values.
  */
 fun NavGraphBuilder.timeOutErrorScreen(
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int? = { null },
    getSteps: () -> Int? = { null },
    getPerceptionUuid: () -> String? = { null },
) {
    composable<ErrorTimeOutDestination> {
        val context = LocalContext.current
        // remember keeps the same tracker instance across recompositions.
        val tracker = remember { UiKitServiceLocator.recordFlowAnalyticsTracker }

        // The Unit key means this runs once each time the destination enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            tracker.trackStillAnalyzingScreen(
                activity = activity(),
                steps = getSteps(),
                measurementSeconds = getMeasurementSeconds(),
                perceptionUuid = getPerceptionUuid(),
            )
        }

        val data = DataFactory.timeoutErrorScreenData(
            context = context,
            onSelection = {
                tracker.trackErrorContinueClicked(activity = activity(), errorScreenType = ERROR_TYPE)
                navigateToStart()
            },
        )

        // The back press repeats the selection logic, so both exits are tracked and routed the
        // same way.
        UiKitScreen(
            screenData = data,
            modifier = Modifier,
            onBackPress = {
                tracker.trackErrorContinueClicked(activity = activity(), errorScreenType = ERROR_TYPE)
                navigateToStart()
            },
       )
    }
}
