package co.quaneno.android.uikit.ui.theme

import androidx.compose.ui.graphics.Color

/** Fixed colours of the background log's day bars. */
object AppColors {
    val LogRed = Color(0xFFE5484D)
    val LogGreen = Color(0xFF30A46C)
    val LogYellow = Color(0xFFF5D90A)
}
