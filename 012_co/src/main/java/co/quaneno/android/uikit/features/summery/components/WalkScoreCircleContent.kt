/*
 * Renders the walk-score circle slot as a composable function object. While loading, or when no
 * card item is given, it shows a shimmer placeholder with the circle's offset and size; otherwise
 * it draws the score circle with the item's score and colour.
 */
package co.quaneno.android.uikit.features.summery.components

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import co.quaneno.android.uikit.features.summery.models.WalkScoreCardItem

private class WalkScoreCircleContent(
    private val walkScoreCardItem: WalkScoreCardItem?,
    private val circleOffsetX: Dp,
    private val circleOffsetY: Dp,
    private val circleSize: Dp,
    private val progress: Float,
    private val circleStrokeWidth: Dp,
    private val scoreFontSize: TextUnit,
) : @Composable (Boolean) -> Unit {
    @Composable
    override fun invoke(
        isLoading: Boolean
    ) {
        // Loading takes priority even when an item is present, so the score circle is not drawn
        // during loading.
        if (isLoading || walkScoreCardItem == null) {
            // The placeholder gets its offset and size through the modifier. Its alpha follows
            // progress clamped to 0..1, so a progress of 1.5 gives alpha 1 and -0.2 gives alpha 0.
            val modifier = Modifier
                .offset(
                    x = circleOffsetX,
                    y = circleOffsetY,
                )
                .size(circleSize)
                .graphicsLayer { alpha = progress.coerceIn(0f, 1f) }

            ShimmerCircle(modifier = modifier)
        } else {
            // Offsets and size are passed here as separate arguments with a bare Modifier, and
            // progress is passed unclamped. The item is smart-cast to non-null by the check above.
            WalkScoreCircle(
                modifier = Modifier,
                circleOffsetY = circleOffsetY,
                circleOffsetX = circleOffsetX,
                circleSize = circleSize,
                circleStrokeWidth = circleStrokeWidth,
                progress = progress,
                scoreFontSize = scoreFontSize,
                score = walkScoreCardItem.walkScore,
                scoreColor = walkScoreCardItem.walkScoreColor,
            )
        }
    }
}
