/*
 * Draws three concentric gradient circles that pulse outward from the center of the modifier's
 * bounds. One infinite transition drives a scale and an alpha per circle, with periods of 9, 6 and
 * 3 seconds. Each Canvas pass reads those values to set every circle's radius and opacity.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import co.quaneno.android.uikit.ui.theme.LocalPalette

@Composable
fun PulsingCircles(modifier: Modifier = Modifier, baseSize: Dp) {
    // All six values share this transition, so they start together, and the three periods realign
    // every 18 seconds.
    val transition = rememberInfiniteTransition()

    // Animation for the first circle
    val scale1 by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 9000,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        )
    )

    val alpha1 by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // The keyframes fix the value at start, middle and end, so opacity peaks at 0.5
                // and never reaches the targetValue of 1. Because it is back to 0 when scale1
                // jumps from 1.5 to 0.5, the restart is hidden.
                durationMillis = 9000
                0f at 0
                0.5f at (4500)
                0f at 9000
            },
            repeatMode = RepeatMode.Restart
        )
    )

    // Animation for the second circle
    val scale2 by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 6000,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        )

    )

    val alpha2 by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // Same fade as alpha1, shortened to match scale2's 6000 ms period, so the peak
                // again falls halfway through the growth.
                durationMillis = 6000
                0f at 0
                0.5f at (3000)
                0f at 6000
            },
            repeatMode = RepeatMode.Restart
        )

    )

    val scale3 by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 3000,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        )

    )

    val alpha3 by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // At 3000 ms the third circle runs three cycles for each cycle of the first.
                durationMillis = 3000
                0f at 0
                0.5f at (1500)
                0f at 3000
            },
            repeatMode = RepeatMode.Restart
        )
    )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Colors are read here during composition, because the Canvas draw block is not a
        // composable scope.
        val grad1 = LocalPalette.current.primary.zero
        val grad2 = LocalPalette.current.primary.m1
        val grad3 = LocalPalette.current.primary.m2

        Canvas(modifier = Modifier.fillMaxSize()) {
            // For example, a 200 by 300 canvas gives maxSize 100, so each radius sweeps from 50 to
            // 150. At 4500 ms the first circle has scale 1.0, radius 100 and alpha 0.5.
            val maxSize = size.minDimension / 2f
            val colors = listOf(grad1, grad2, grad3)

            // First animated circle
            drawCircle(
                brush = Brush.radialGradient(colors = colors, center = center, radius = maxSize),
                radius = maxSize * scale1,
                center = center,
                alpha = alpha1
            )

            // Second animated circle
            drawCircle(
                brush = Brush.radialGradient(colors = colors, center = center, radius = maxSize),
                radius = maxSize * scale2,
                center = center,
                alpha = alpha2
            )

            // This circle is drawn last, so it is painted over the other two.
            drawCircle(
                brush = Brush.radialGradient(colors = colors, center = center, radius = maxSize),
                radius = maxSize * scale3,
                center = center,
                alpha = alpha3
            )
        }
    }
}
