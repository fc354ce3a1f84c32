/*
 * Registers the route for ErrorServerIssueDestination, which composes ErrorScreen with the
 * server_issue screen-data factory. Back press and selection both return to start. The
 * measurement, step and perception getters are passed on unevaluated.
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
private const val ERROR_TYPE = "server_issue"

internal fun NavGraphBuilder.serverIssueError(
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    staticBalanceFinish: (() -> Unit)? = null
) {
    composable<ErrorServerIssueDestination> {
        // The secondary action is set only when a staticBalanceFinish callback was given and the
        // current activity is STATIC_BALANCE. For any other activity, or with no callback, it is
        // null.
        val finishCallback = if((staticBalanceFinish != null) && (activity() == OSTActivityType.STATIC_BALANCE)) {
            staticBalanceFinish
        } else null

        // remember keeps the same factory reference across recompositions.
        val screenData = remember { DataFactory::serverIssueScreenData }

        // staticBalanceFinish is passed on as given, even when the secondary action above is null.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = finishCallback,
            screenDataFactory = screenData,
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
