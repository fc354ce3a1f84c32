/*
 * Adds a typed navigation destination for the "tug_short" error. It renders the destination by
 * giving ErrorScreen the short-TUG screen-data builder from DataFactory, along with the caller's
 * navigation callbacks and measurement getters.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

/**
 * Used twice below, once as the error type and once as the screen name passed to ErrorScreen.
 */
private const val ERROR_TYPE = "tug_short"

fun NavGraphBuilder.tugShortErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
) {
    composable<ErrorTugShortDestination>(
    ) {
        // Remembering the function reference keeps the same instance across recompositions, so
        // ErrorScreen gets an unchanged argument.
        val function = remember { DataFactory::tugShortScreenData }
        // navigateToStart fills both of the first two parameters. activity is called once per
        // composition, while the other getters pass through as lambdas for ErrorScreen to invoke.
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
