/*
 * Renders the minimum-steps step of the walk flow. The composable invoke builds the screen data
 * through DataFactory from the resource provider and passes it to the WalkFlowScreen composable.
 * The screen's action is a NavigateToMinStepsNotice bound to the same navigator and flow list, so
 * pressing it picks the next destination from that list.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.navigation.WalkFlowScreen
import co.quaneno.android.uikit.utils.ResourceProvider

internal class MinStepsScreenContent(
    private val resourceProvider: ResourceProvider,
    private val navigator: NavHostController,
    private val flowScreens: List<WalkFlowScreen>
) {
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // A new action object is built on each recomposition, but it only holds the navigator and
        // list references, so nothing is lost between builds.
        WalkFlowScreen(
            data = DataFactory.minStepsScreenData(
                resourceProvider = resourceProvider,
                action = NavigateToMinStepsNotice(navigator, flowScreens)
            ),
            modifier = Modifier
        )
    }
}
