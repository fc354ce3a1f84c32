/*
 * Handles a chosen walk duration by storing it in the view model and then moving to the screen
 * that follows SELECT_WALK_DURATION in the configured flow.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.navigation.NavHostController
import co.quaneno.android.uikit.features.recordFlow.screens.recording.MotionRecorderViewModel
import co.quaneno.android.uikit.navigation.WalkFlowScreen
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.navigation.findNext

internal class WalkDurationSelectedAction(
    private val viewModel: MotionRecorderViewModel,
    private val navigator: NavHostController,
    private val flowScreens: List<WalkFlowScreen>
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        viewModel.setWalkDuration(duration = it)
        // The duration is stored before navigating, so it is already in the view model when the
        // next destination composes. If findNext returns null for this flow list, the route falls
        // back to the name of START_RECORD.
        navigator.navigate(
            route = findNext(
                WalkFlowScreensType.SELECT_WALK_DURATION,
                flowScreens
            )?.name ?: WalkFlowScreensType.START_RECORD.name
        )
    }
}
