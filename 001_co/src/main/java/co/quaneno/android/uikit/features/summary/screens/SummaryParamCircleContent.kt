/*
 * Draws the small main-param circle inside a caller's Box. The circle is centred vertically on the
 * start edge, 40dp in, and faded by the shared collapse progress.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.features.summary.components.SmallMainParamCircle
import co.quaneno.android.uikit.features.summary.models.MainParamItem

internal class SummaryParamCircleContent(
    private val boxScope: BoxScope,
    private val paramItem: MainParamItem,
    private val collapseProgress: MutableFloatState
) {

    @Composable
    operator fun invoke() {
        // run makes boxScope the receiver, so the BoxScope-only align modifier is usable outside
        // the Box's own lambda.
        boxScope.run {
            // The alpha reads floatValue during composition, so each change of collapseProgress
            // recomposes here. A value of 0 hides the circle and 1 shows it fully.
            SmallMainParamCircle(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 40.dp)
                    .alpha(collapseProgress.floatValue),
                paramItem = paramItem
            )
        }
    }
}
