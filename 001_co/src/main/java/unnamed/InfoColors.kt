/*
 * Holds just two Compose Color values, p1 and m3, as a data class.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class InfoColors(
    val p1: Color,
    val m3: Color,
)
