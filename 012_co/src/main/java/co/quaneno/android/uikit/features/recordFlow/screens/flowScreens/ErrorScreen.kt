/*
 * Shows an error step of the walk flow with data built by the caller's factory. onSelection is
 * handed to the factory as its action, and back presses go to onBackPress.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import co.quaneno.android.uikit.features.recordFlow.screensData.WalkFlowScreenData
import co.quaneno.android.uikit.utils.ResourceProvider

@Composable
fun ErrorScreen(
    resourceProvider: ResourceProvider,
    onBackPress: () -> Unit,
    onSelection: () -> Unit,
    screenDataFactory: (ResourceProvider, () -> Unit) -> WalkFlowScreenData
) {
    WalkFlowScreen(
        screenData = screenDataFactory(resourceProvider, onSelection),
        modifier = Modifier,
        onBackClick = onBackPress
    )
}
