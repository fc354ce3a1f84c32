/*
 * Draws a full-width box filled with a vertical gradient that stays one solid color over most of
 * its height and fades to transparent at one edge. The color is fadeColor, or the theme's surface
 * color when fadeColor is null, and direction picks which edge goes transparent.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The empty Box takes its height only from the caller's modifier, since fillMaxWidth sets width
 * alone, so a caller that sets no height gets nothing visible.
 */
@Composable
fun FadingSurfaceToTransparent(
    modifier: Modifier = Modifier,
    fadeColor: Color? = null,
    direction: FadeDirection = FadeDirection.UP
) {
    // verticalGradient spaces the nine stops evenly from top to bottom, giving eight equal bands;
    // with UP the top stop is transparent, so a 160 px box fades in over its top 20 px, and with
    // DOWN the same fade sits in the bottom 20 px.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        if (direction == FadeDirection.UP) Color.Transparent else fadeColor ?: MaterialTheme.colorScheme.surface,
                        fadeColor ?: MaterialTheme.colorScheme.surface,
                        fadeColor ?: MaterialTheme.colorScheme.surface,
                        fadeColor ?: MaterialTheme.colorScheme.surface,
                        fadeColor ?: MaterialTheme.colorScheme.surface,
                        fadeColor ?: MaterialTheme.colorScheme.surface,
                        fadeColor ?: MaterialTheme.colorScheme.surface,
                        fadeColor ?: MaterialTheme.colorScheme.surface,
                        if (direction == FadeDirection.DOWN) Color.Transparent else fadeColor ?: MaterialTheme.colorScheme.surface
                        )
                )
            )
    )
}
