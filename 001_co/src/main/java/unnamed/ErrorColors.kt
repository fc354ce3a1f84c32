/*
 * Holds four Compose Color values in one immutable, structurally compared data class.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class ErrorColors(
    val p2: Color,
    val p1: Color,
    val zero: Color,
    val m1: Color,
)
