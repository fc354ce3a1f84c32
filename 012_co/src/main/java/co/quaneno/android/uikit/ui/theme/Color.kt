/*
 * Top-level opaque colors in 0xAARRGGBB form, grouped loosely by gray, neutral, alert and status
 * use, plus a builder for the default brand colors.
 */
package co.quaneno.android.uikit.ui.theme

import androidx.compose.ui.graphics.Color

val gray100: Color = Color(0xFFF9F9F9)
val gray150: Color = Color(0xFFF2F3F3)
val gray200: Color = Color(0xFFE5E7E7)
val gray300: Color = Color(0xFF7B8784)
val gray350: Color = Color(0xFF303331)
val gray400: Color = Color(0xFF343434)

// Neutrals
val neutralM1: Color = Color(0xFFD2D0CF)
val neutralM2: Color = Color(0xFFE7E6E6)
val neutralM4: Color = Color(0xFFFFFFFF)
val neutralP3: Color = Color(0xFF3E3D3B)
val neutralP2: Color = Color(0xFF716D69)
val neutralP1: Color = Color(0xFF8C8884)

// Alert Colors
val errorP2: Color = Color(0xFFB00414)
val warningP2: Color = Color(0xFFF5960B)
val infoP1: Color = Color(0xFF0D5097)

val osLightBlue: Color = Color(0xFFD6D9FF)

val badBackground: Color = Color(0xFFF59787)
val bad: Color = Color(0xFFF05F46)
val medBackground: Color = Color(0xFFF5B77E)
val med: Color = Color(0xFFF09846)
val goodBackground: Color = Color(0xFFB4DCBE)
val healthHealthyP1: Color = Color(0xFF23A377)
val primary: Color = Color(0xFF0F3157)

/**
 * Builds a new OSTColors from primary on each call; OSTThemeDefaults.colors and the initial state
 * of OSTThemeManager both start from it.
 */
fun getOSTColorsDefaults() = OSTColors(
    primary = primary
)
