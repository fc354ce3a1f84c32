/*
 * Registers the error screen for a recording that is too short, where every exit returns to the
 * start. It uses ErrorGenericRecordingShortDestination as its route.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * File-private, so the same constant name can be reused in each error file.
 */
private const val ERROR_TYPE = "generic_recording_short"

fun NavGraphBuilder.genericRecordingShortErrorScreen(
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
) {
    composable<ErrorGenericRecordingShortDestination> {
        // No onSecondaryAction or staticBalanceFinish is passed, so ErrorScreen's own defaults for
        // those parameters apply.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            screenDataFactory = remember { DataFactory::genericRecordingShortErrorScreenData },
            activityType = activity(),
            errorType = ERROR_TYPE,
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
            appSection = "activities",
            screenName = "generic_recording_short",
        )
    }
}
