/*
 * Adds the ROM position error screen to a navigation graph. Back and selection both run the
 * caller's primary action instead of returning to the start, and a separate secondary action is
 * also wired in.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * It is also used as screenName, so the two values stay equal if this changes.
 */
private const val ERROR_TYPE = "rom_position"

/**
 * Adds the ROM position error screen to the nav graph.
 */
fun NavGraphBuilder.romPositionErrorScreen(
    primaryAction: () -> Unit,
    secondaryAction: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
) {
    composable<ErrorRomPositionDestination> {
        // The same primaryAction handles back press and selection, so both exits leave the screen
        // the same way.
        ErrorScreen(
            onBackPress = primaryAction,
            onSelection = primaryAction,
            screenDataFactory = remember { DataFactory::romPositionErrorScreenData },
            activityType = activity(),
            errorType = ERROR_TYPE,
            onSecondaryAction = secondaryAction,
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
            appSection = "activities",
            screenName = ERROR_TYPE,
        )
    }
}
