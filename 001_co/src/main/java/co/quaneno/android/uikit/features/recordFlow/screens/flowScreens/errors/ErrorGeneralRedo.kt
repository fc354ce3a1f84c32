/*
 * Registers the general error screen in a navigation graph. Back press and selection both return
 * to the start, and the caller supplies the activity and recording values. The optional static
 * balance callback is passed through to ErrorScreen unchanged.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Private to this file, so the other error screens can each declare their own ERROR_TYPE without a
 * clash.
 */
private const val ERROR_TYPE = "general"

/**
 * staticBalanceFinish defaults to null, so callers without a static balance step can leave it out.
 */
fun NavGraphBuilder.generalErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    staticBalanceFinish: (() -> Unit)? = null,
) {
    // The route is a type, so navigating to ErrorGeneralDestination shows this content.
    composable<ErrorGeneralDestination> {
        // activity() is called when this content is composed. The other getters are passed as
        // lambdas for ErrorScreen to call.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            screenDataFactory = remember { DataFactory::generalErrorScreenData },
            activityType = activity(),
            staticBalanceFinish = staticBalanceFinish,
            errorType = ERROR_TYPE,
            onSecondaryAction = secondaryAction,
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
            appSection = "activities",
            screenName = "general",
        )
    }
}
