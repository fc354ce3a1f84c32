/*
 * Groups four Color values into one immutable data class with value-based equality.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class ConcernColors(
    val p1: Color,
    val zero: Color,
    val m1: Color,
    val m2: Color,
)
