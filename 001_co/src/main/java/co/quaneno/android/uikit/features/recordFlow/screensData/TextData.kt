/*
 * Carries a string with its styling: 16 sp at normal weight unless given, and optional alignment
 * and colour. textSize and textAlign return fontSize and alignment under other names.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

data class TextData(
    val text: String,
    val fontSize: TextUnit = 16.sp,
    val fontWeight: FontWeight = FontWeight.Normal,
    val alignment: TextAlign? = null,
    val color: Color? = null,
) {
    val textSize: TextUnit get() = fontSize
    val textAlign: TextAlign? get() = alignment
}
