/*
 * Paints a moving gradient over an element as a loading shimmer. The element's size is stored in
 * remembered state, and an infinite transition moves a horizontal offset across a span based on
 * that width. The gradient's start point follows the offset. After each layout the real size is
 * written back to the state, so the first frames use a zero width.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize

import co.quaneno.android.uikit.ui.theme.LocalPalette

// Sweeps a gradient across the element, sized from its last measured layout.
fun Modifier.shimmer(): Modifier = composed {
    // Starts at zero, so the sweep has no length until layout reports a size.
    val size = remember { mutableStateOf(IntSize.Zero) }
    val transition = rememberInfiniteTransition("")
    // Example: a width of 100 sweeps from -200 to 200 over 1500 ms, then starts again.
    val translateAnimation by transition.animateFloat(
        initialValue = -2 * size.value.width.toFloat(),
        targetValue = 2 * size.value.width.toFloat(),
        animationSpec = infiniteRepeatable(tween(durationMillis = 1500)),
        label = ""
    )
    // The gradient runs diagonally over one width and the full height. The same palette colour at
    // both ends gives the band soft edges.
    val brush = Brush.linearGradient(
        colors = listOf(
            LocalPalette.current.neutral.m1,
            LocalPalette.current.neutral.m2,
            LocalPalette.current.neutral.m1,
        ),
        start = Offset(translateAnimation, 0f),
        end = Offset(
            x = translateAnimation + size.value.width,
            y = size.value.height.toFloat()
        )
    )
    background(brush = brush)
        .onGloballyPositioned { coordinates ->
            size.value = coordinates.size
        }
}
