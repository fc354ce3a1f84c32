/*
 * Shows the post-summary tagging screen using the current assistive device, footwear and note from
 * shared states. Edits are routed to separate picker routes. Before navigating to "EDIT_AD_SCREEN"
 * or "EDIT_FT_SCREEN", the text the screen passes up is saved in noteState, so it is shown again
 * when the picker pops back here. On done, the user's input goes to updateMetaData together with
 * the measurement's existing tags, the coroutine scope and backAction.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import co.quaneno.android.core.external.models.measurement.OSTAssistiveDevice
import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.uikit.features.summery.presentation.SummeryViewModel
import co.quaneno.android.uikit.features.tagging.PostSummeryTagScreen
import co.quaneno.android.uikit.features.tagging.models.Footwear
import kotlinx.coroutines.CoroutineScope

class PostSummeryTagDestination (private val assistiveDeviceState: MutableState<OSTAssistiveDevice>, private val footwearState: MutableState<Footwear>, private val noteState: MutableState<String>, private val navigator: NavHostController, private val motionMeasurementId: String, private val summeryViewModel: SummeryViewModel, private val motionMeasurement: OSTMotionMeasurement?, private val coroutineScope: CoroutineScope, private val backAction: () -> Unit): @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val topPadding = 60.dp
        // These values are read during composition, so when a picker such as
        // AssistiveDeviceDestination writes a new value, this destination recomposes with the
        // updated selection.
        val selectedAssistiveDevice = assistiveDeviceState.value
        val selectedFootwear = footwearState.value
        // The state object itself is kept, not its value, so the edit callbacks below can write
        // the in-progress note into it.
        val note = noteState
        PostSummeryTagScreen(
            modifier = Modifier.padding(top = topPadding),
            onAssistiveDeviceEdit = { deviceNote ->
                note.value = deviceNote
                navigator.navigate("EDIT_AD_SCREEN")
            },
            onFootwearEdit = { footwearNote ->
                note.value = footwearNote
                navigator.navigate("EDIT_FT_SCREEN")
            },
            assistiveDevice = selectedAssistiveDevice,
            footwear = selectedFootwear,
            note = note.value,
            onDone = { userInputMetaData ->
                // Keep the tags already stored on the measurement, if any
                val existingTags = motionMeasurement?.metadata?.tags ?: emptyList()
                updateMetaData(motionMeasurementId, summeryViewModel, existingTags, userInputMetaData, coroutineScope, backAction)
            }
        )
    }
}
