package co.quaneno.android.uikit.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Scales [content] proportionally so its design-size bounding box always
 * fits within the available space provided by the parent.
 *
 * - [designWidth] / [designHeight] define the intrinsic size the content was
 *   designed for. Set them to the artboard or breakpoint dimensions from your
 *   design tool (e.g. 320 dp × 480 dp for a compact card).
 *
 * - This composable reports the scaled design size to its parent: the design
 *   size multiplied by `min(maxWidth / designWidth, maxHeight / designHeight)`.
 *   Nothing is ever scaled up: when the available space is larger than the
 *   design size, the scale is capped at 1 and the content stays at
 *   its intrinsic size.
 *
 * - When the available space is smaller than the design size along either
 *   axis, the scale is chosen so the content always fits; it is applied in a
 *   graphics layer with its origin at the top-left corner.
 */
@Composable
fun ScaleToFit(
    designWidth: Dp,
    designHeight: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val measurePolicy =
        remember(designWidth, designHeight) {
            // Only the first child is measured and placed; first() throws if content emits
            // nothing.
            MeasurePolicy { measurables, constraints ->
                // When scaled down anyone would expect the scaled size to be the
                // outer size (so the location of the original content box is
                // predictable).
                // We do it by measuring the dimensions as though they are fixed
                val measurable = measurables.first()
                // The child is always measured at the fixed design size whatever the parent
                // allows, so it never reflows; any shrinking happens only in the layer below.
                val placeable =
                    measurable.measure(
                        Constraints.fixed(
                            designWidth.roundToPx(),
                            designHeight.roundToPx(),
                        )
                    )
                // Ratios of available px to design px. For example, maxWidth 160 px against a 320
                // px design gives 0.5, and 480 px against 480 px gives 1, so the scale is 0.5 and
                // the reported size is 160 × 240.
                val incomingWidth = constraints.maxWidth / designWidth.toPx()
                val incomingHeight = constraints.maxHeight / designHeight.toPx()

                val instantScale = min(incomingWidth, incomingHeight).coerceAtMost(1f)

                val scaledWidth =  (designWidth.toPx() * instantScale).roundToInt()
                val scaledHeight =(designHeight.toPx() * instantScale).roundToInt()

                layout(scaledWidth, scaledHeight) {
                        placeable.placeRelativeWithLayer(0, 0) {
                        // The scale is capped at 1 so we only ever shrink the
                        // content to fit the incoming constraints, never
                        // scale it up beyond its design size.
                        this.scaleX = instantScale
                        this.scaleY = instantScale
                        // A top-left origin keeps the shrunk content inside the reported bounds
                        // placed at (0, 0); the default centre origin would offset it.
                        transformOrigin = TransformOrigin(0f, 0f)
                    }
                }
            }
        }

    Layout(content = content, modifier = modifier, measurePolicy = measurePolicy)
}
