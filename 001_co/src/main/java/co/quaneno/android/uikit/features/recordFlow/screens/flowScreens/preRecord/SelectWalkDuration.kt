/*
 * Adds a navigation destination that shows a duration-selection screen built by DataFactory for
 * the current activity type and recording limit. On entering the destination it logs a screen
 * view, and on each selection it resolves the chosen value to a duration for analytics before
 * passing the same value to the caller. Two previews wrap empty content in the preview theme.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.data.WalkDuration
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.ui.theme.PreviewTheme

fun NavGraphBuilder.selectWalkDurationScreen(
    recordingLimit: String,
    activity: () -> OSTActivityType,
    onPrimaryAction: (Int) -> Unit,
) {
    composable<SelectWalkDurationDestination> {
        val context = LocalContext.current
        // remember keeps one tracker reference across recompositions of this destination.
        val tracker = remember { UiKitServiceLocator.recordFlowAnalyticsTracker }
        // Keyed on Unit, so the screen-view event fires once when the destination enters
        // composition, not on every recomposition.
        LaunchedEffect(Unit) {
            tracker.trackWalkSelectDurationScreen(activity.invoke())
        }
        UiKitScreen(
            screenData = DataFactory.walkDurationSelectionScreenData(
                context = context,
                activityType = activity.invoke(),
                recordingLimit = recordingLimit,
                onSelection = remember(tracker, activity, onPrimaryAction) {
                    { selectedSeconds: Int ->
                        val activityType = activity.invoke()
                        // The selection value is used as an index; when durationByIndex returns
                        // null, analytics records a null duration, but onPrimaryAction still
                        // receives the value.
                        val seconds = WalkDuration.durationByIndex(selectedSeconds, activityType)?.duration
                        tracker.trackWalkDurationSelected(activityType, seconds)
                        onPrimaryAction(selectedSeconds)
                    }
                },
            ),
            modifier = Modifier,
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun SelectWalkDurationPreview() {
    PreviewTheme {

    }
}

@Preview(showBackground = true)
@Composable
private fun SelectStaticBalanceDurationPreview() {
    PreviewTheme {

    }
}
