/*
 * Registers the route for ErrorShortRomDestination, which composes ErrorScreen with the rom_short
 * screen-data factory and the caller's callbacks. Back press and selection both go to start. The
 * activity type is read on each composition, while the measurement, step and perception getters
 * are passed on unevaluated.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Used as both the error type and the screen name given to ErrorScreen.
 */
private const val ERROR_TYPE = "rom_short"

internal fun NavGraphBuilder.romShortErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?
) {
    composable<ErrorShortRomDestination> {
        // remember keeps the same factory reference across recompositions.
        val screenData = remember { DataFactory::romShortErrorScreenData }
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenDataFactory = screenData,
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
