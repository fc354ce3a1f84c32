/*
 * Holds four Compose Color values in one immutable data class with a generated copy.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class HealthyColors(
    val p1: Color,
    val zero: Color,
    val m1: Color,
    val m2: Color,
)
