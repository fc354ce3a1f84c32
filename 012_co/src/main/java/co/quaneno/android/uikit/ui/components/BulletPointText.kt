/*
 * Draws a bullet mark beside caller-supplied content in one row, with the bullet pinned to the top
 * and the content centered vertically and nudged down slightly.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.ui.theme.LocalPalette

@Composable
fun BulletPointText(
    modifier: Modifier = Modifier,
    color: Color = LocalPalette.current.neutral.p3,
    textSize: TextUnit = 16.sp,
    text: @Composable () -> Unit,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.Top,
    ) {
        // The color and size apply only to the bullet, so the content keeps its own styling.
        Text(
            text = "\u2022",
            color = color,
            fontSize = textSize,
            modifier = Modifier
                .padding(end = 8.dp)
                .align(Alignment.Top),
        )
        // The content is centered only when the bullet is taller than it, and the 4dp top padding
        // shifts it down in every case.
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(top = 4.dp),
        ) { text() }
    }
}
