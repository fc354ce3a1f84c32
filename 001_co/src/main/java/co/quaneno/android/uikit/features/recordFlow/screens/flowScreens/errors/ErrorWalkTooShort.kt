/*
 * Registers the walk-too-short error destination, which feeds ErrorScreen the same navigation
 * callbacks and lazy getters as the other walk errors. It has no staticBalanceFinish parameter and
 * passes none, so ErrorScreen uses its own default for that argument.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Used twice below, as errorType and as screenName.
 */
private const val ERROR_TYPE = "walk_short"

fun NavGraphBuilder.walkShortErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
) {
    composable<ErrorWalkShortDestination> {
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenDataFactory = remember { DataFactory::walkShortErrorScreenData },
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
