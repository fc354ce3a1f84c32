/*
 * Renders the sound-instructions step and moves forward when its action fires. The route is the
 * name of the screen that findNext returns for SOUND_INSTRUCTIONS within flowScreens. If that
 * result is null, START_RECORD is used instead, so the flow still reaches recording.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.WalkFlowScreen
import co.quaneno.android.uikit.navigation.WalkFlowScreensType
import co.quaneno.android.uikit.navigation.findNext
import co.quaneno.android.uikit.utils.ResourceProvider

internal class SoundInstructionsScreenContent(
    private val resourceProvider: ResourceProvider,
    private val navigator: NavHostController,
    private val flowScreens: List<co.quaneno.android.uikit.navigation.WalkFlowScreen>
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        WalkFlowScreen(
            data = DataFactory.soundInstructionData(resourceProvider) {
                // Unlike the placement step, this callback stores nothing on a view model and only
                // navigates.
                navigator.navigate(
                    findNext(
                        screen = WalkFlowScreensType.SOUND_INSTRUCTIONS,
                        screens = flowScreens
                    )?.name ?: WalkFlowScreensType.START_RECORD.name
                )
            },
            modifier = Modifier
        )
    }
}
