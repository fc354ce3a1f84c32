/*
 * Registers the curvy error destination and delegates everything to `ErrorScreen`, passing the
 * data factory, tracking getters and an optional static-balance finish callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

private const val ERROR_TYPE = "curvy"

fun NavGraphBuilder.curvyErrorScreen(
    secondaryAction: () -> Unit,
    primaryAction: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    staticBalanceFinish: (() -> Unit)? = null,
) {
    composable<ErrorCurvyDestination> {
        // This stores the function reference itself, not screen data built from it.
        val data = remember { DataFactory::errorCurvyScreenData }
        // `activity()` is evaluated now, while the metric getters pass through as lambdas;
        // `primaryAction` fills both of the first two parameters.
        ErrorScreen(
            primaryAction,
            primaryAction,
            secondaryAction,
            data,
            activity(),
            staticBalanceFinish,
            ERROR_TYPE,
            getMeasurementSeconds,
            getSteps,
            getPerceptionUuid,
            "activities",
            "curvy",
        )
    }
}
