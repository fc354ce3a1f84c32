/*
 * A no-argument action, stored in screen data, that asks MIN_STEPS_NOTICE.findNext which entry of
 * flowScreens comes next and navigates to it by name.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.navigation.NavHostController
import co.quaneno.android.uikit.navigation.WalkFlowScreen
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.navigation.findNext

internal class NavigateToMinStepsNotice(
    private val navigator: NavHostController,
    private val flowScreens: List<WalkFlowScreen>,
) : () -> Unit {

    override fun invoke() {
        // The result may be null, and only its name is used, as a route string on navigator.
        val nextScreen = WalkFlowScreensType.MIN_STEPS_NOTICE.findNext(flowScreens)
        // Fall back to the recording screen when no later flow screen follows
        navigator.navigate(nextScreen?.name ?: WalkFlowScreensType.START_RECORD.name)
    }
}
