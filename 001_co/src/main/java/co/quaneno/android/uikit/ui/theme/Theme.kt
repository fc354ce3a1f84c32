/*
 * Wraps the kit's screens in a theme: it picks the light or dark default palette, applies the
 * host's colour overrides and provides the result through LocalPalette. Material components get
 * Material's stock light or dark scheme.
 */
package co.quaneno.android.uikit.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import co.quaneno.android.uikit.OSTTheme

/** Provides the palette (light or dark, with the host's [OSTTheme.colorScheme] applied) to the kit's screens. */
@Composable
fun OneStepUiKitTheme(darkTheme: Boolean? = OSTTheme.darkTheme, content: @Composable () -> Unit) {
    // Collecting the flow recomposes the theme whenever the host publishes a new colour scheme.
    val colors by OSTTheme.colorScheme.collectAsState()
    // A null darkTheme means the system setting decides.
    val dark = darkTheme ?: isSystemInDarkTheme()
    val palette = (if (dark) DefaultDarkPalette else DefaultLightPalette).overrideWith(colors)
    CompositionLocalProvider(LocalPalette provides palette) {
        MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme(), content = content)
    }
}

/**
 * Uses OSTTheme.darkTheme as the default, so previews follow the same dark-mode setting as the
 * live theme.
 */
@Composable
fun PreviewTheme(content: @Composable () -> Unit) = OneStepUiKitTheme(content = content)
