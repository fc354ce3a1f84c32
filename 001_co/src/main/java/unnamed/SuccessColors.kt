package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Colors Attributes for success
 */
data class SuccessColors(
    val p3: Color,
    val zero: Color,
    val m1: Color,
    val m2: Color,
)
