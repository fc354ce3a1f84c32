/*
 * Renders the recording title as the body of animated content keyed on a readiness flag. The flag
 * alone picks the text, colour and size. Line count, line height, alignment, weight and overflow
 * stay the same in both states.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * Animated-content body for the recording-screen title.
 * Shows the screen title, or the "data is ready for analysis" message in the palette's
 * success colour once the data is ready for analysis.
 */
internal class RecordingTitle(private val screenData: RecordingScreenData) : ((AnimatedContentScope, Boolean) -> Unit) {
    /**
     * It must be composable because stringResource and LocalPalette.current only resolve inside
     * composition.
     */
    @Composable
    override fun invoke(animatedContent: AnimatedContentScope, dataIsReadyForAnalysis: Boolean) {
        // Two lines at a fixed 62sp line height, with an ellipsis, bound the height whether the
        // size is 48sp or the screen data's size.
        OSText(
            text = if (dataIsReadyForAnalysis) {
                stringResource(R.string.data_is_ready_for_analysis)
            } else {
                screenData.title.text
            },
            colorPalette = if (dataIsReadyForAnalysis) {
                // The ready state takes the p3 shade of the palette's success colour.
                LocalPalette.current.success.p3
            } else {
                screenData.colorTheme
            },
            textAlign = TextAlign.Center,
            maxLines = 2,
            textSize = if (dataIsReadyForAnalysis) 48.sp else screenData.title.textSize,
            lineHeight = 62.sp,
            fontWeight = screenData.title.fontWeight,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
