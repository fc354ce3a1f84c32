/*
 * Adds a typed navigation destination for the "tug_static" error. It renders the destination
 * through ErrorScreen with the static-TUG screen-data builder from DataFactory and the caller's
 * callbacks and getters.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Doubles as the error type and the screen name given to ErrorScreen.
 */
private const val ERROR_TYPE = "tug_static"

fun NavGraphBuilder.tugStaticErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
) {
    composable<ErrorStaticTugDestination>(
    ) {
        // The remembered reference stays the same instance across recompositions of this
        // destination.
        val function = remember { DataFactory::tugStaticErrorScreenData }
        // The same navigateToStart lambda goes into both leading slots, and null fills the slot
        // that the walk error uses for its optional finish callback.
        ErrorScreen(
            navigateToStart,
            navigateToStart,
            secondaryAction,
            function,
            activity(),
            null,
            ERROR_TYPE,
            getMeasurementSeconds,
            getSteps,
            getPerceptionUuid,
            "activities",
            screenName = ERROR_TYPE
        )
    }
}
