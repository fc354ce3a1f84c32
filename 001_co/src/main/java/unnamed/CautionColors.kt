/*
 * Holds four compose colors named p1, zero, m1 and m2.
 */
package unnamed

import androidx.compose.ui.graphics.Color

public data class CautionColors(
    public val p1: Color,
    public val zero: Color,
    public val m1: Color,
    public val m2: Color,
)
