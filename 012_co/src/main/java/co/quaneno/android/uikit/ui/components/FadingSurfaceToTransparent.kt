package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * Creates a fading surface that transitions from solid to transparent.
 *
 * @param modifier The modifier to apply to this composable.
 * @param fadeColor The color of the fading surface.
 * @param direction The direction in which the fade occurs.
 */
@Composable
fun FadingSurfaceToTransparent(
    modifier: Modifier = Modifier,
    fadeColor: Color? = null,
    direction: FadeDirection = FadeDirection.UP,
) {
    // The Box has no content, so its height must come from the caller's modifier. Width is always
    // forced to full.
    val fullWidthModifier = modifier.fillMaxWidth()

    // UP leaves the top end transparent. A null fadeColor falls back to the palette's neutral.m4
    // everywhere.
    val topColor = if (direction == FadeDirection.UP) Color.Transparent else fadeColor ?: LocalPalette.current.neutral.m4
    val bottomColor = if (direction == FadeDirection.DOWN) Color.Transparent else fadeColor ?: LocalPalette.current.neutral.m4

    // verticalGradient spaces the nine stops evenly, eight intervals. So only the first or last
    // eighth of the height (12.5%) fades, and the rest stays solid.
    val gradientColors = arrayOf(
        topColor,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        bottomColor
    )

    Box(
        modifier = fullWidthModifier
            .background(
                brush = Brush.verticalGradient(
                    colors = gradientColors.toList(),
                ),
            )
    )
}
