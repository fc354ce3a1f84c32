/*
 * Bundles twelve Color values into one immutable data class, giving value-based equality, hashing
 * and copy with per-field overrides.
 */
package unnamed

import androidx.compose.ui.graphics.Color

data class DataVizColors(
    val one: Color,
    val two: Color,
    val three: Color,
    val four: Color,
    val five: Color,
    val six: Color,
    val seven: Color,
    val eight: Color,
    val nine: Color,
    val ten: Color,
    val lb1: Color,
    val lb2: Color,
)
