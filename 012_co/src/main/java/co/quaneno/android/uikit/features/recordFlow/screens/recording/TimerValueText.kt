/*
 * Renders the timer value inside AnimatedContent. Size and weight come from the screen data's
 * timer text style, and the colour is the theme's surface colour.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.ui.components.OSText

private class TimerValueText(
    private val screenData: RecordingScreenData
) {

    /**
     * Unlike the instructions text, this passes no line height or alignment, so OSText's own
     * defaults apply for both.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(value: String) = OSText(
        text = value,
        fontSize = screenData.timerValue.text.textSize,
        color = MaterialTheme.colorScheme.surface,
        fontWeight = screenData.timerValue.text.fontWeight
    )
}
