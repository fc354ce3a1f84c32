package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.errors

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.UiKitScreenData

/**
 * Sink used by [ErrorScreen] to publish the current error context to a host.
 * Called with `(errorCode, errorMessage)` on entry and `(null, null)` on exit.
 *
 * Defaults to a no-op.
 */
val LocalRecordErrorSink = staticCompositionLocalOf<(String?, String?) -> Unit> { { _, _ -> } }

@Composable
fun ErrorScreen(
    /** BackHandler callback */
    onBackPress: () -> Unit,
    /** CTA callback */
    onSelection: () -> Unit,
    onSecondaryAction: (() -> Unit)? = null,
    screenDataFactory: (Context, () -> Unit, (() -> Unit)?) -> UiKitScreenData,
    /** Activity type for analytics (null = no tracking) */
    activityType: OSTActivityType? = null,
    /** Static-balance-only: overrides the secondary CTA with a finish button */
    staticBalanceFinish: (() -> Unit)? = null,
    /** Error type for analytics (null = no tracking) */
    errorType: String? = null,
    getMeasurementSeconds: () -> Int? = { null },
    getSteps: () -> Int? = { null },
    getPerceptionUuid: () -> String? = { null },
    appSection: String? = null,
    screenName: String? = null,
) {
    val context = LocalContext.current

    // Analytics tracking for error screen CTA (only when activity/errorType provided)
    val tracksError = errorType != null && activityType != null
    // Tracking is on only when both errorType and activityType are non-null; a null tracker turns
    // off the click events and the view event.
    val analyticsTracker = if (tracksError) remember { UiKitServiceLocator.recordFlowAnalyticsTracker } else null

    // The callbacks are remember keys, so a new onSelection from the caller rebuilds the wrapper
    // instead of keeping a stale one.
    val trackedOnSelection = remember(analyticsTracker, errorType, activityType, appSection, screenName, onSelection) {
        {
            analyticsTracker?.let {
                errorType?.let { et ->
                    activityType?.let { at ->
                        it.trackTryAgainClicked(at, et, appSection, screenName)
                    }
                }
            }
            onSelection()
        }
    }

    // Back press records the same try-again event as the CTA, before onBackPress runs.
    val trackedOnBackPress = remember(analyticsTracker, errorType, activityType, appSection, screenName, onBackPress) {
        {
            analyticsTracker?.let {
                errorType?.let { et ->
                    activityType?.let { at ->
                        it.trackTryAgainClicked(at, et, appSection, screenName)
                    }
                }
            }
            onBackPress()
        }
    }

    // Build screen data with the tracked selection callback and tag the CTAs for tracking.
    var screenData = screenDataFactory(context, trackedOnSelection, onSecondaryAction)
    // Buttons the factory left null stay null; tracking ids go only on buttons that exist.
    screenData = screenData.copy(
        primaryButton = screenData.primaryButton?.copy(testTag = "error_try_again"),
        secondaryButton = screenData.secondaryButton?.copy(testTag = "error_view_instructions")
    )

    // Static balance: override secondary CTA with a finish button
    if (activityType == OSTActivityType.STATIC_BALANCE && staticBalanceFinish != null) {
        val buttonText = stringResource(id = R.string.finish)

        // The finish override replaces an existing outline button only; if the factory gave none,
        // no finish button is added.
        screenData.secondaryButton?.let { oldOutlineButton ->
            val newOutlineBrandButton = oldOutlineButton.copy(
                iconData = null,
                text = TextData(
                    text = buttonText,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                borderColor = null,
                onClick = { staticBalanceFinish() }
            )

            // The new button is copied from the tagged one, so it keeps the
            // "error_view_instructions" tracking id.
            screenData = screenData.copy(secondaryButton = newOutlineBrandButton)
        }
    }

    // Publish the error context to the host sink; it is cleared when the effect leaves
    // the composition or its keys change.
    val recordErrorSink = LocalRecordErrorSink.current
    if (tracksError) {
        // When errorType or the title changes, the old effect's onDispose clears the sink before
        // the new values are published.
        DisposableEffect(errorType, screenData.title?.text) {
            recordErrorSink(
                RecordFlowAnalyticsTracker.canonicalErrorCode(errorType),
                screenData.title?.text
            )
            onDispose { recordErrorSink(null, null) }
        }
    }

    // Track error screen view (only when analytics tracker available)
    analyticsTracker?.let { tracker ->
        errorType?.let { et ->
            activityType?.let { at ->
                LaunchedEffect(Unit) {
                    // Keyed on Unit, this runs once per entry into composition; later changes to
                    // the error or screen data are not reported again.
                    tracker.trackErrorScreen(
                        activityType = at,
                        errorType = et,
                        measurementSeconds = getMeasurementSeconds(),
                        currentSteps = getSteps(),
                        perceptionUuid = getPerceptionUuid(),
                        errorCode = screenData.title?.text,
                        errorMessage = screenData.subtitle?.text,
                        screenName = screenName
                    )
                }
            }
        }
    }

    // The system back gesture goes through the tracked wrapper, not the raw onBackPress.
    UiKitScreen(screenData, modifier = Modifier, onBackPress = trackedOnBackPress)
}
