package co.quaneno.android.uikit.ui.typography

import androidx.compose.ui.unit.dp

/** The spacing scale the screens lay out with. */
object Margins {
    val gapXXS = 2.dp
    val gapXS = 4.dp
    val gapS = 8.dp
    val gapM = 12.dp
    val gapL = 16.dp
    val gapXL = 24.dp
    val gapXXL = 32.dp
}
