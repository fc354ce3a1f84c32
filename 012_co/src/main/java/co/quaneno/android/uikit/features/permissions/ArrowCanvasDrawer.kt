/*
 * Draws a right-pointing arrow, centered vertically on the canvas, as one path stroked 3dp wide in
 * the brand color.
 */
package co.quaneno.android.uikit.features.permissions

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.OneStepUiKitColors

/**
 * The arrow drawer.
 */
internal object ArrowCanvasDrawer : (DrawScope) -> Unit {

    override fun invoke(canvas: DrawScope) {
        val stroke = with(canvas) { 3.dp.toPx() }
        val w = canvas.size.width
        // Half the height, so the arrow lies on the center line and each head stroke moves h/2;
        // for example, a height of 40 puts the head ends at y 10 and 30.
        val h = canvas.size.height / 2

        val path = Path()

        // Shaft and the two head strokes, all starting at the right-hand tip.
        path.moveTo(w, h)
        // The shaft covers the right 80% of the width, leaving the left fifth empty.
        path.relativeLineTo(-w * 0.8f, 0f)
        path.moveTo(w, h)
        path.relativeLineTo(-w * 0.25f, -h * 0.5f)
        path.moveTo(w, h)
        path.relativeLineTo(-w * 0.25f, h * 0.5f)

        canvas.drawPath(path, OneStepUiKitColors.colorScheme.brandColor, style = Stroke(stroke))
    }
}
