/*
 * Registers the connectivity error destination in a navigation graph. On entry it fetches the
 * record-flow analytics tracker once and wraps the continue action so the click is tracked before
 * `onSelection` runs. It then builds the screen data, logs the screen view once and hands both to
 * `UiKitScreen`. Activity and metric values come from lambdas, so they are read when tracking
 * happens rather than when the graph is built.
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

private const val ERROR_TYPE = "connectivity"

/**
 * Connectivity error screen. This does not use [ErrorScreen]: it builds its
 * screen data from [DataFactory.offlineErrorScreenData] and renders it through the
 * generic [UiKitScreen]. The continue action is tracked and then calls [onSelection].
 */
fun NavGraphBuilder.connectivityErrorScreen(
    onBackPress: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    onSelection: () -> Unit,
) {
    composable<ErrorConnectivityDestination> {
        val context = LocalContext.current
        val analytics = remember { UiKitServiceLocator.recordFlowAnalyticsTracker }
        // Keyed on the tracker, the activity getter and `onSelection`, so the same callback is
        // reused across recompositions until one of them changes.
        val onContinue = remember(analytics, activity, onSelection) {
            {
                analytics.trackErrorContinueClicked(activity(), ERROR_TYPE)
                onSelection()
            }
        }
        val data = DataFactory.offlineErrorScreenData(context, onContinue)

        // A `Unit` key runs this once per entry into composition, so recomposition does not log
        // the screen view again.
        LaunchedEffect(Unit) {
            analytics.trackErrorScreen(
                activity(),
                ERROR_TYPE,
                getMeasurementSeconds(),
                getSteps(),
                getPerceptionUuid(),
                data.title?.text,
                data.subtitle?.text,
                "activities",
            )
        }
        UiKitScreen(data, Modifier, onBackPress = onBackPress)
    }
}
