/*
 * Holds an icon resource id with an optional tint, size and click callback, each defaulting to
 * null.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class IconData(
    val icon: Int,
    val tintColor: Color? = null,
    val iconSize: Dp? = null,
    val action: (() -> Unit)? = null
)
