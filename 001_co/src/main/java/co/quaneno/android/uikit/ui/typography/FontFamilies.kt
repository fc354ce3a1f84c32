package co.quaneno.android.uikit.ui.typography

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import co.quaneno.android.uikit.OSTTheme

/** The theme's default font. Nunito is not shipped with the kit, so the platform sans-serif stands in for it. */
val nunitoFontFamily: FontFamily = FontFamily.SansSerif

/** The theme font, except for Hebrew, which the platform font renders. */
@Composable
fun hebrewAwareFontFamily(): FontFamily =
    if (OSTTheme.effectiveLocale.language in listOf("he", "iw")) FontFamily.Default else OSTTheme.font
