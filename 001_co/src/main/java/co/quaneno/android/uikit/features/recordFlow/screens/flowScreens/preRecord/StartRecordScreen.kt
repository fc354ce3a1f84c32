/*
 * Adds the start-recording destination to a navigation graph. On each composition it reads the
 * context, the effective theme language and the current activity type. It hands these, together
 * with the primary and secondary actions, to DataFactory.startRecordData. UiKitScreen renders the
 * result, with playAudio and onBackPress passed straight through. A measurement-start analytics
 * event fires once each time the destination enters composition.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.OSTTheme
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

internal fun NavGraphBuilder.startRecordScreen(
    playAudio: (Int) -> Unit,
    activity: () -> OSTActivityType,
    primaryAction: () -> Unit,
    secondaryAction: () -> Unit,
    onBackPress: () -> Unit,
) {
    composable<StartRecordDestination> {
        val ctx = LocalContext.current
        val language = OSTTheme.effectiveLocale.language
        // The activity type is read once per composition, so the screen data and the analytics
        // effect share one value.
        val activityType = activity()

        val tracker: RecordFlowAnalyticsTracker = remember {
            UiKitServiceLocator.recordFlowAnalyticsTracker
        }
        // Keyed on Unit, so the effect does not restart if the activity type changes later. It
        // tracks only the type seen on first launch.
        LaunchedEffect(Unit) {
            tracker.trackMeasurementStartScreen(activityType)
        }

        UiKitScreen(
            screenData = DataFactory.startRecordData(ctx, activityType, primaryAction, secondaryAction, language),
            modifier = Modifier,
            playAudio = playAudio,
            onBackPress = onBackPress,
        )
    }
}
