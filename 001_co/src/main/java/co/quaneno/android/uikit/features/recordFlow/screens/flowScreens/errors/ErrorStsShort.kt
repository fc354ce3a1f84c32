/*
 * Registers a type-safe navigation destination for the short-STS error by passing caller-supplied
 * callbacks and getters into the shared ErrorScreen. A factory lambda built here captures the
 * optional manual-entry callback, so ErrorScreen only supplies the Context and the two action
 * callbacks when it builds the screen data. Two previews render the same DataFactory screen data,
 * with and without that callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

/**
 * Passed as both errorType and screenName, so the two values always match for this screen.
 */
private const val ERROR_TYPE = "sts_short"

fun NavGraphBuilder.stsShortErrorScreen(
    secondaryAction: () -> Unit,
    navigateToStart: () -> Unit,
    activity: () -> OSTActivityType,
    getMeasurementSeconds: () -> Int,
    getSteps: () -> Int,
    getPerceptionUuid: () -> String?,
    onEnterResultsManually: (() -> Unit)? = null,
) {
    // The optional onEnterResultsManually, including null, is captured once here and forwarded
    // unchanged on every call.
    val screenDataFactory: (Context, () -> Unit, (() -> Unit)?) -> UiKitScreenData =
        { context, onSelection, onSecondary ->
            DataFactory.stsShortErrorScreenData(
                context = context,
                onSelection = onSelection,
                onSecondaryAction = onSecondary,
                onEnterResultsManually = onEnterResultsManually,
            )
        }

    composable<ErrorStsShortDestination> {
        // activity() is evaluated each time this destination composes, while the measurement,
        // steps and perception getters are handed over as functions for ErrorScreen to call
        // itself; both back press and primary selection go to navigateToStart.
        ErrorScreen(
            onBackPress = navigateToStart,
            onSelection = navigateToStart,
            onSecondaryAction = secondaryAction,
            screenDataFactory = screenDataFactory,
            activityType = activity(),
            errorType = ERROR_TYPE,
            screenName = ERROR_TYPE,
            appSection = "activities",
            getMeasurementSeconds = getMeasurementSeconds,
            getSteps = getSteps,
            getPerceptionUuid = getPerceptionUuid,
        )
    }
}

// ---- Preview ---- //

@Preview(name = "STS Short – with manual link", showBackground = true)
@Composable
private fun ErrorStsShortWithManualLinkPreview() {
    val context = LocalContext.current
    UiKitScreen(
        screenData = DataFactory.stsShortErrorScreenData(
            context = context,
            onSelection = {},
            onSecondaryAction = {},
            onEnterResultsManually = {},
        ),
    )
}

/**
 * Differs from the preview above only by passing null for onEnterResultsManually.
 */
@Preview(name = "STS Short – no manual link", showBackground = true)
@Composable
private fun ErrorStsShortWithoutManualLinkPreview() {
    val context = LocalContext.current
    UiKitScreen(
        screenData = DataFactory.stsShortErrorScreenData(
            context = context,
            onSelection = {},
            onSecondaryAction = {},
            onEnterResultsManually = null,
        ),
    )
}
