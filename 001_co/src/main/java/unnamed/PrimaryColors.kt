package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Colors Attributes Base for all colors
 */
data class PrimaryColors(
    val p4: Color,
    val p3: Color,
    val p2: Color,
    val p1: Color,
    val zero: Color,
    val m1: Color,
    val m2: Color,
    val m3: Color,
)
