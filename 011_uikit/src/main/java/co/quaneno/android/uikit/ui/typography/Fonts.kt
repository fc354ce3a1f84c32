/*
 * Groups three bundled font files into one family, so Compose picks a file by weight: normal,
 * bold, or W500 for demibold.
 */
package co.quaneno.android.uikit.ui.typography

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import co.quaneno.android.uikit.R

val NoirFontFamily = FontFamily(
    Font(R.font.noir_no1, FontWeight.Normal),
    Font(R.font.noir_no1_bold, FontWeight.Bold),
    Font(R.font.noir_no1_demibold, FontWeight.W500)
)
