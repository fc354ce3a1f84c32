/*
 * Adds the static-walk error destination, built the same way as the walk-position screen. The only
 * differences are the destination type, the error constant and the DataFactory screen-data
 * function. The optional staticBalanceFinish callback defaults to null and is passed on unchanged.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Shared by errorType and screenName, so analytics and error handling see one identifier.
 */
private const val ERROR_TYPE = "static_walk"

fun NavGraphBuilder.walkStaticErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    staticBalanceFinish: (() -> Unit)? = null,
) {
    composable<ErrorStaticWalkDestination> {
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenDataFactory = remember { DataFactory::walkStaticErrorScreenData },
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
