/*
 * Gives a no-argument callback that navigates away from the CUSTOM_TAGS step. It goes to the name
 * of the screen that findNext returns over flowScreens, or to START_RECORD when that result is
 * null.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.navigation.NavHostController
import co.quaneno.android.uikit.navigation.WalkFlowScreen
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.navigation.findNext

internal class NavigateAfterCustomTags(
    private val navigator: NavHostController,
    private val flowScreens: List<WalkFlowScreen>
): () -> Unit {

    override fun invoke() {
        navigator.navigate(
            findNext(
                screen = WalkFlowScreensType.CUSTOM_TAGS,
                screens = flowScreens
            )?.name ?: WalkFlowScreensType.START_RECORD.name
        )
    }
}
