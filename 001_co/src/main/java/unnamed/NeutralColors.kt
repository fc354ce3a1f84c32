package unnamed

import androidx.compose.ui.graphics.Color

/**
 * Eight same-typed fields: keep this order, or component destructuring returns different colors.
 */
data class NeutralColors(
    val p3: Color,
    val p2: Color,
    val p1: Color,
    val zero: Color,
    val m1: Color,
    val m2: Color,
    val m3: Color,
    val m4: Color,
)
