/*
 * Draws the walk-score card title across the full width, offset 40 dp above the given circle
 * offset. A null title is passed on as an empty string.
 */
package co.quaneno.android.uikit.features.summery.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private class WalkScoreTitleContent(
    private val circleOffsetY: Dp,
) : @Composable (AnimatedContentScope, String?) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        scoreCardItemTitle: String?
    ) {
        // For example, a circleOffsetY of 100 dp places the title at y = 60 dp.
        val modifier = Modifier
            .fillMaxWidth()
            .offset(y = circleOffsetY - 40.dp)

        WalkScoreCardTitle(
            modifier = modifier,
            scoreCardItemTitle = scoreCardItemTitle.orEmpty()
        )
    }
}
