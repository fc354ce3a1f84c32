/*
 * Adds a navigation destination where the user picks footwear before recording. On entry it logs a
 * screen-view event, then shows a selection screen built by DataFactory. Each pick is logged and
 * then passed to the caller. The activity lambda is called both on entry and on each pick; when it
 * returns null, the analytics calls are skipped but the pick is still passed on.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.preRecord

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.tagging.models.Footwear

@Suppress("FunctionName")
fun NavGraphBuilder.preFootwearScreen(
    topBarPadding: Int = 0,
    activity: () -> OSTActivityType? = { null },
    onFootwearSelected: (Footwear, String) -> Unit,
    onBackPress: () -> Unit
) {
    composable<PreFootwearDestination> {
        val context = LocalContext.current
        // remember keeps one tracker instance across recompositions instead of reading the service
        // locator each time.
        val tracker: RecordFlowAnalyticsTracker = remember { UiKitServiceLocator.recordFlowAnalyticsTracker }

        // Keyed on Unit, so the view event fires once when the destination enters composition, not
        // on recomposition.
        LaunchedEffect(Unit) {
            activity()?.let { activity ->
                tracker.trackPreRecordingFootwearScreen(activity = activity)
            }
        }

        // topBarPadding is a plain Int read as dp; for example, 56 gives 56.dp of top padding.
        UiKitScreen(
            modifier = Modifier.padding(top = topBarPadding.dp),
            screenData =
                DataFactory.selectFootwear(context) { item ->
                    activity()?.let { activity ->
                        tracker.trackPreRecordingFootwearSelected(
                            activity = activity,
                            footwear = item
                        )
                    }
                    // The caller gets both the item and its display name, resolved with this
                    // screen's context.
                    onFootwearSelected(item, item.displayName(context))
                },
            onBackPress = onBackPress,
        )
    }
}
