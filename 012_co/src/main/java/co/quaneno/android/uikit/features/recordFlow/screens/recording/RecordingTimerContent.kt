/*
 * Shows the recording timer string inside an AnimatedVisibilityScope, and animates its changes
 * only during the GET_READY stage. The class holds the screen data and the timer text. Its
 * composable invoke checks the stage again on each recomposition.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.ui.components.OSText

private class RecordingTimerContent(
    private val screenData: RecordingScreenData,
    private val timerValue: String,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        if (screenData.recordScreenStage == RecordingScreenData.RecordScreenStage.GET_READY) {
            // timerValue is the target state, so each change of the string runs TimerTransition,
            // with content built from screenData.
            AnimatedContent(
                label = "",
                targetState = timerValue,
                transitionSpec = TimerTransition,
                content = TimerValueContent(screenData)
            )
        }
        else {
            // Size and weight come from screenData's timer text style, and the color is the
            // theme's surface color.
            OSText(
                text = timerValue,
                fontSize = screenData.timerValue.text.textSize,
                color = MaterialTheme.colorScheme.surface,
                fontWeight = screenData.timerValue.text.fontWeight,
            )
        }
    }
}
