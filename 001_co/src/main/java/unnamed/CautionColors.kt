package unnamed

import androidx.compose.ui.graphics.Color

/**
 * The constructor is private, so instances can only be built inside this class.
 */
public data class CautionColors private constructor(
    public val p1: Color,
    public val zero: Color,
    public val m1: Color,
    public val m2: Color,
)
