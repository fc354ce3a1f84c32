/*
 * Wraps Material 3 Text so text is always drawn in NoirFontFamily, with app defaults of 16 sp
 * size, 22 sp line height, normal weight, start alignment and the theme's onSurface color.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.ui.typography.NoirFontFamily

/**
 * Explicit arguments override the matching fields of style, so any font family in style never
 * applies; passing fontWeight as null lets the weight from style apply instead.
 */
@Composable
fun OSText(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 16.sp,
    lineHeight: TextUnit = 22.sp,
    color: Color = MaterialTheme.colorScheme.onSurface,
    fontWeight: FontWeight? = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current
) {
    // maxLines defaults to Int.MAX_VALUE, which means no line limit, so overflow only takes effect
    // when a caller lowers it.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = NoirFontFamily,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        style = style
    )
}
