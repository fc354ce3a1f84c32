/*
 * Draws a small rounded label showing the manually-reported string from resources, as a
 * palette-coloured Surface that wraps padded text. Callers can change the font size, corner radius
 * and text colour. Two previews render it inside PreviewTheme, one at 12 sp and one compact at 10
 * sp with a 10 dp radius.
 */
package co.quaneno.android.uikit.common.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme

@Composable
fun ManuallyReportedPill(
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    cornerRadius: Dp = 16.dp,
    textColor: Color = LocalPalette.current.neutral.p3_0d7,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // The background always comes from the neutral palette and has no parameter. The caller's
    // modifier goes on the Surface, so outer sizing wraps the fixed 10 dp by 4 dp text padding.
    Surface(
        modifier = modifier,
        shape = shape,
        color = LocalPalette.current.neutral.m2_0d7,
    ) {
        OSText(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            text = stringResource(R.string.summary_manually_reported),
            fontSize = fontSize,
            color = textColor,
        )
    }
}

/**
 * Both previews need PreviewTheme so that LocalPalette has a value when the defaults are read.
 */
@Preview(name = "Manually reported pill - summary", showBackground = true)
@Composable
private fun ManuallyReportedPillPreview() {
    PreviewTheme {
        ManuallyReportedPill(fontSize = 12.sp)
    }
}

@Preview(name = "Manually reported pill - care log (compact)", showBackground = true)
@Composable
private fun ManuallyReportedPillCompactPreview() {
    PreviewTheme {
        ManuallyReportedPill(fontSize = 10.sp, cornerRadius = 10.dp)
    }
}
