package unnamed

import androidx.compose.ui.graphics.Color

// Couleurs pour les avertissements
data class WarningColors(
    val p2: Color,
    val p1: Color,
    val zero: Color,
    val m1: Color,
    val m2: Color
)
