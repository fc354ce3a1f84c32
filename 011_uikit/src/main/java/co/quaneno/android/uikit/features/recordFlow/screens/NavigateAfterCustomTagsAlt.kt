/*
 * Implements the exit from the CUSTOM_TAGS step as a callable object. Invoking it navigates to the
 * route named by findNext over flowScreens, or to START_RECORD if findNext yields null.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.navigation.NavHostController
import co.quaneno.android.uikit.navigation.WalkFlowScreen
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.navigation.findNext

internal class NavigateAfterCustomTagsAlt(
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
