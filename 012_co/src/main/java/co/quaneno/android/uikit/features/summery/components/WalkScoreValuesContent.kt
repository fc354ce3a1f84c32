/*
 * Shows the walk-score values block for a card item, offset 125 dp below the circle's vertical
 * offset. A null item draws nothing.
 */
package co.quaneno.android.uikit.features.summery.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import co.quaneno.android.uikit.features.summery.models.WalkScoreCardItem

private class WalkScoreValuesContent(
    private val circleOffsetY: Dp,
) : @Composable (AnimatedContentScope, WalkScoreCardItem?) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        scoreCardItem: WalkScoreCardItem?
    ) {
        // The early return emits no composable, so a null item leaves this slot empty.
        if (scoreCardItem == null) return

        // For example, a circleOffsetY of 100 dp places the values at y = 225 dp.
        val modifier = Modifier.offset(y = circleOffsetY + 125.dp)

        WalkScoreCardValues(
            modifier = modifier,
            scoreCardItem = scoreCardItem
        )
    }
}
