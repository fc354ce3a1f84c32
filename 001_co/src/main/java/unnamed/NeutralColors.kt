/*
 * Holds eight Compose Color values plus three derived translucent variants.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class NeutralColors(
    val p3: Color,
    val p2: Color,
    val p1: Color,
    val zero: Color,
    val m1: Color,
    val m2: Color,
    val m3: Color,
    val m4: Color,
) {
    /** The same colours at 70% opacity. */
    val p3_0d7: Color get() = p3.copy(alpha = 0.7f)
    /**
     * Recomputed from m2 on each read; body properties stay out of equals and copy.
     */
    val m2_0d7: Color get() = m2.copy(alpha = 0.7f)
    val m3_0d7: Color get() = m3.copy(alpha = 0.7f)
}
