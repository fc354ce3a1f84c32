/*
 * Registers a navigation destination that shows the shared ErrorScreen for the walk-position
 * error. Both back press and selection go to navigateToStart. The measurement, step and perception
 * getters are passed through without being called, so ErrorScreen decides when to read them.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Sent to ErrorScreen both as the error type and as the screen name.
 */
private const val ERROR_TYPE = "walk_position"

fun NavGraphBuilder.walkPositionErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    staticBalanceFinish: (() -> Unit)? = null,
) {
    composable<ErrorWalkPositionDestination> {
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenDataFactory = remember { DataFactory::walkPositionErrorScreenData },
            activityType = activity(),
            staticBalanceFinish = staticBalanceFinish,
            errorType = ERROR_TYPE,
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
            appSection = "activities",
            screenName = ERROR_TYPE,
        )
    }
}
