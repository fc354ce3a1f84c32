/*
 * Exposes the default font and a colors builder. Calling colors() with no argument returns the
 * stock primary, because Unspecified makes copy keep it.
 */
package co.quaneno.android.uikit.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

import co.quaneno.android.uikit.ui.typography.nunitoFontFamily

object OSTThemeDefaults {
    val font: FontFamily = nunitoFontFamily

    fun colors(
        primary: Color = Color.Unspecified
    ): OSTColors =
        getOSTColorsDefaults().copy(primary)
}
