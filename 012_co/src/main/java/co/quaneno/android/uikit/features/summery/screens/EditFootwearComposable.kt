/*
 * Renders the footwear selection step by reusing WalkFlowScreen with screen data from
 * DataFactory.selectFootwear. The selection callback gets the navigator and the footwearState
 * instance also handed to the tagging destination, so a choice can be stored where that screen
 * reads it. Back presses go through BackNavigationAction on the same navigator.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.features.tagging.models.Footwear
import co.quaneno.android.uikit.utils.ResourceProvider

@Composable
internal fun EditFootwearComposable(
    resourceProvider: ResourceProvider,
    navigator: NavHostController,
    footwearState: MutableState<Footwear?>,
) {
    // A 40 dp top padding is passed to the whole flow screen.
    val modifier = Modifier.padding(top = 40.dp)
    WalkFlowScreen(
        screenData = DataFactory.selectFootwear(
            resourceProvider = resourceProvider,
            onAction = SelectFootwearAction(
                navigator = navigator,
                footwearState = footwearState,
            ),
        ),
        onBack = BackNavigationAction(navigator),
        modifier = modifier
    )
}
