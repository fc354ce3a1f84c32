/*
 * Registers the short static balance error destination, showing an ErrorScreen whose back and
 * selection actions restart the flow and whose secondary action finishes it.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Passed to ErrorScreen as both the error type and the screen name.
 */
private const val ERROR_TYPE = "static_balance_short"

fun NavGraphBuilder.staticBalanceShortErrorScreen(
    navigateToStart: () -> Unit,
    onFinish: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?
) {
    composable<ErrorStaticBalanceShortDestination> {
        // activity() is called each time this destination's content runs, while the measurement,
        // step and perception getters are passed on uncalled.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = onFinish,
            screenDataFactory = DataFactory::staticBalanceShortErrorScreenData,
            activityType = activity(),
            errorType = ERROR_TYPE,
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
            appSection = "activities",
            screenName = ERROR_TYPE,
        )
    }
}
