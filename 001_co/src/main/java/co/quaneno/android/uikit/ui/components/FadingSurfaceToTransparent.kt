package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import co.quaneno.android.uikit.ui.theme.LocalPalette

/** Draw a surface to Transparent fade
 * With [FadeDirection.UP] the top edge is `Transparent`; with [FadeDirection.DOWN] the bottom edge is.
 *
 * @param fadeColor Color to use for fading, default will use the palette's neutral m4 color, passing [Color.Transparent]
 * is valid to fade entirely transparent.
 * @param direction The direction to fade the background.
 * */
@Composable
fun FadingSurfaceToTransparent(
    modifier: Modifier = Modifier,
    fadeColor: Color? = null,
    direction: FadeDirection = FadeDirection.UP,
) {
    // Nine evenly spaced stops, and only the first (UP) or the last (DOWN) is Transparent. The
    // fade therefore covers just the top or bottom eighth of the height, and the rest is solid.
    val c = listOf(
        if (direction == FadeDirection.UP) Color.Transparent else (fadeColor ?: LocalPalette.current.neutral.m4),
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        fadeColor ?: LocalPalette.current.neutral.m4,
        if (direction == FadeDirection.DOWN) Color.Transparent else (fadeColor ?: LocalPalette.current.neutral.m4)
    );
    // The box has no content, so its height comes only from modifier; without a height set there
    // it measures zero tall.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = c,
                ),
            ),
    )
}
