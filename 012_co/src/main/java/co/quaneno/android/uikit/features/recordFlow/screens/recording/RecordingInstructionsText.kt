/*
 * Renders the instructions text inside AnimatedContent. Size and weight come from the screen
 * data's instructions entry, and the colour is the theme's surface colour.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.ui.components.OSText

private class RecordingInstructionsText(
    private val screenData: RecordingScreenData
) {

    /**
     * Declared on AnimatedContentScope, so it can only be called inside an AnimatedContent content
     * lambda, though the receiver itself is never used. The 37sp line height and centred alignment
     * are fixed and do not follow the screen data.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(instructionsText: String) = OSText(
        text = instructionsText,
        fontSize = screenData.instructions.textSize,
        color = MaterialTheme.colorScheme.surface,
        lineHeight = 37.sp,
        fontWeight = screenData.instructions.fontWeight,
        textAlign = TextAlign.Center
    )
}
