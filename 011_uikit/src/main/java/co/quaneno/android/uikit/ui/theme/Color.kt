/*
 * Holds the fixed ARGB palette as Compose colors and builds the default OneStepColors set from
 * some of them.
 */
package co.quaneno.android.uikit.ui.theme

import androidx.compose.ui.graphics.Color

val gray100 = Color(0xFFF9F9F9)
val gray200 = Color(0xFFE5E7E7)
val gray300 = Color(0xFF7B8784)
val gray400 = Color(0xFF343434)

val osLightBlue = Color(0xFFD6D9FF)

val badBackground = Color(0xFFF59787)
val bad = Color(0xFFF05F46)

val medBackground = Color(0xFFF5B77E)
val med = Color(0xFFF09846)

val goodBackground = Color(0xFFB4DCBE)
val good = Color(0xFF23A377)

val secondary = Color(0xFF4678B4)
val primary = Color(0xFF23A377)

/**
 * The primary slot gets the blue secondary value, and the secondary slot gets the green primary
 * value.
 */
fun getOneStepColorsDefaults() = OneStepColors(
    primary = secondary,
    secondary = primary,
    tertiary = med,
    textPrimary = gray300,
    profileIcon = secondary,
)
