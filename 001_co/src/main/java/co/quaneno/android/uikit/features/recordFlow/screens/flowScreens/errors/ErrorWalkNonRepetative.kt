/*
 * Adds a typed navigation destination for the "walk_non_repetitive" error and renders it through
 * ErrorScreen with DataFactory's non-repetitive-movement data builder. Unlike the TUG error
 * destinations, it can also forward an optional static-balance finish callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Serves as both the error type and the screen name passed to ErrorScreen.
 */
private const val ERROR_TYPE = "walk_non_repetitive"

fun NavGraphBuilder.walkNonRepetitiveErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    staticBalanceFinish: (() -> Unit)? = null
) {
    composable<ErrorWalkNonRepetitiveDestination>(
    ) {
        // Keeps the same function reference across recompositions instead of creating a new one
        // each time.
        val function = remember { DataFactory::walkNonRepetitiveMovementScreenData }
        // staticBalanceFinish is forwarded as is, possibly null, and activity is evaluated at
        // composition time.
        ErrorScreen(
            navigateToStart,
            navigateToStart,
            secondaryAction,
            function,
            activity(),
            staticBalanceFinish,
            ERROR_TYPE,
            getMeasurementSeconds,
            getSteps,
            getPerceptionUuid,
            "activities",
            screenName = ERROR_TYPE
        )
    }
}
