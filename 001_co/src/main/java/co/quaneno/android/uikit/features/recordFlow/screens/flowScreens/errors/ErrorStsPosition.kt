/*
 * Registers the navigation destination for the wrong-STS-position error and previews its screen.
 * The destination hands its callbacks and getters to ErrorScreen, together with a factory that
 * builds the screen's content through DataFactory. The two previews skip ErrorScreen and render
 * the content in UiKitScreen, once with and once without the manual-entry link.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

/**
 * The same value is sent as both errorType and screenName.
 */
private const val ERROR_TYPE = "sts_position"

/**
 * primaryAction handles both back press and selection, so both leave the screen the same way.
 * Leaving onEnterResultsManually null builds the screen with no manual-entry option, as in the
 * second preview.
 */
fun NavGraphBuilder.stsPositionErrorScreen(
    primaryAction: () -> Unit,
    secondaryAction: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    onEnterResultsManually: (() -> Unit)? = null
) {
    // activity() is evaluated here when the destination composes, while the other getters are
    // passed on uncalled.
    composable<ErrorStsPositionDestination> {
        // The factory uses the primary and secondary handlers that ErrorScreen hands it, not the
        // outer lambdas directly.
        ErrorScreen(
            onBackPress = primaryAction,
            onSelection = primaryAction,
            onSecondaryAction = secondaryAction,
            screenDataFactory = { context, primary, secondary ->
                DataFactory.stsWrongPositionScreenData(
                    context = context,
                    onSelection = primary,
                    onSecondaryAction = secondary,
                    onEnterResultsManually = onEnterResultsManually
                )
            },
            activityType = activity(),
            errorType = ERROR_TYPE,
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
            appSection = "activities",
            screenName = ERROR_TYPE
        )
    }
}

@Preview(name = "STS Position – with manual link", showBackground = true)
@Composable
private fun ErrorStsPositionWithManualLinkPreview() {
    val context = LocalContext.current
    UiKitScreen(
        screenData = DataFactory.stsWrongPositionScreenData(
            context = context,
            onSelection = {},
            onSecondaryAction = {},
            onEnterResultsManually = {}
        )
    )
}

/**
 * Differs from the previous preview only in passing null for onEnterResultsManually.
 */
@Preview(name = "STS Position – no manual link", showBackground = true)
@Composable
private fun ErrorStsPositionWithoutManualLinkPreview() {
    val context = LocalContext.current
    UiKitScreen(
        screenData = DataFactory.stsWrongPositionScreenData(
            context = context,
            onSelection = {},
            onSecondaryAction = {},
            onEnterResultsManually = null
        )
    )
}
