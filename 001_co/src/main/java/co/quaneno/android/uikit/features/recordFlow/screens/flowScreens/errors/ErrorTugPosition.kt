/*
 * Registers the tug-position error destination by delegating to ErrorScreen. It passes the
 * "activities" app section and uses "tug_position" as both the error type and the screen name.
 * Both the back press and the selection run primaryAction, while secondaryAction handles the
 * secondary button. Unlike the timeout screen, the measurement getters are required here.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory

private const val ERROR_TYPE = "tug_position"

 fun NavGraphBuilder.tugPositionErrorScreen(
    primaryAction: () -> Unit,
    secondaryAction: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int?,
    getSteps: () -> Int?,
    getPerceptionUuid: () -> String?,
) {
    composable<ErrorTugPositionDestination> {
        // Function reference that supplies the image for this error screen
        val tugPositionImageRef = remember { DataFactory::tugPositionErrorScreenData }

        // activity() is read on each composition, while the getters are passed through uncalled
        // for ErrorScreen to invoke.
        ErrorScreen(
            appSection = "activities",
             onBackPress = primaryAction,
            onSelection = primaryAction,
            onSecondaryAction = secondaryAction,
            screenDataFactory = tugPositionImageRef,
            activityType = activity(),
            errorType = ERROR_TYPE,
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
            screenName = ERROR_TYPE,
        )
    }
}
