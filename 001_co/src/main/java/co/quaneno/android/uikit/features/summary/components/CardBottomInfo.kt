/*
 * Draws a small legend: a thin divider, then one row pairing a filled dot with the "current" label
 * and a hollow dot with the "previous" label plus an optional caption. The caller supplies both
 * dot colors so they can match the series they label. The preview renders the legend with fixed
 * sample values.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

@Composable
fun CardBottomInfo(
    modifier: Modifier = Modifier,
    currentColor: Color,
    previousColor: Color,
    previousText: String?
) {
    Column(modifier = modifier) {
        // The divider color comes from the palette, not from the parameters, so it follows the
        // theme while the dots follow the caller.
        HorizontalDivider(thickness = 1.dp, color = LocalPalette.current.neutral.m2)
        Spacer(modifier = Modifier.height(Margins.gapXS))
        Row {
            // Current Dot + Text
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(currentColor, shape = CircleShape)
                    .align(Alignment.CenterVertically)
            )
            Spacer(modifier = Modifier.width(Margins.gapXS))
            OSText(text = stringResource(R.string.current), fontSize = 12.sp)

            // This wider gap separates the two entries. The next dot is hollow, a white fill
            // ringed by a 1.dp border in previousColor, so it reads differently from the filled
            // current dot.
            Spacer(modifier = Modifier.width(Margins.gapL))

            // Previous Dot + Text
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(color = Color.White, shape = CircleShape)
                    .border(width = 1.dp, color = previousColor, shape = CircleShape)
                    .align(Alignment.CenterVertically)
            )
            Spacer(modifier = Modifier.width(Margins.gapXS))
            OSText(text = stringResource(R.string.previous), fontSize = 12.sp)
            // Two 2.dp spacers surround " : ", which keeps the label, colon and caption tight.
            Spacer(modifier = Modifier.width(2.dp))
            OSText(text = " : ", fontSize = 12.sp)
            Spacer(modifier = Modifier.width(2.dp))
            // A null previousText becomes an empty string, so the "previous" label and the colon
            // still show with nothing after them.
            OSText(text = previousText ?: "", fontSize = 12.sp)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewBottomInfo() {
    // Padding keeps the divider off the preview's edges.
    CardBottomInfo(
        modifier = Modifier.padding(16.dp),
        currentColor = Color.Red,
        previousColor = Color.Blue,
        previousText = "Feb 14, 2025 | 09:05 pm"
    )
}
