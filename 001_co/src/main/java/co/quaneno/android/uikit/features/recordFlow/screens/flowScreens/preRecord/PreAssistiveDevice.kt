/*
 * Registers a navigation destination that shows an assistive device picker and reports analytics
 * around it. The destination's content gets the tracker from the service locator and logs a screen
 * view when an activity type is available. It also wraps the caller's selection callback so each
 * choice is logged before it is passed on. DataFactory builds the screen data from the current
 * context and the wrapped callback.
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
import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.di.UiKitServiceLocator
import co.quaneno.android.uikit.features.recordFlow.analytics.RecordFlowAnalyticsTracker
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen

fun NavGraphBuilder.preAssistiveDeviceScreen(
    topBarPadding: Int = 0,
    activity: () -> OSTActivityType? = { null },
    onDeviceSelected: (OSTAssistiveDevice) -> Unit,
    onBackPress: () -> Unit
){
    composable<PreAssistiveDeviceDestination> {
        val appContext = LocalContext.current
        // Remembered so recompositions reuse the first lookup instead of querying the locator
        // again.
        val tracker: RecordFlowAnalyticsTracker = remember {
            UiKitServiceLocator.recordFlowAnalyticsTracker
        }
        // Track the screen view once per composition entry
        LaunchedEffect(Unit) {
            activity()?.let { tracker.trackPreRecordingAssistiveDeviceScreen(it) }
        }
        // Keyed on all three captured values so a new callback or tracker rebuilds the wrapper.
        // activity() is read at selection time, so a null result skips only the analytics event
        // and the device is still forwarded.
        val wrappedOnDeviceSelected: (OSTAssistiveDevice) -> Unit = remember(activity, tracker, onDeviceSelected) {
            { device ->
                activity()?.let {
                    tracker.trackPreRecordingAssistiveDeviceSelected(it, device)
                }
                onDeviceSelected(device)
            }
        }
        UiKitScreen(
            screenData = DataFactory.selectAssistiveDevice(
                context = appContext,
                onSelection = wrappedOnDeviceSelected
            ),
            modifier = Modifier.padding(
                top = topBarPadding.dp
            ),
            onBackPress = onBackPress
        )
    }
}
