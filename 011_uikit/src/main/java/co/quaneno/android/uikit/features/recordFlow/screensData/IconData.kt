/*
 * Describes an icon by its Int resource, with an optional tint, color, size and tap action, each
 * defaulting to null.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class IconData(
    val icon: Int,
    val tintColor: Color? = null,
    val color: Color? = null,
    val iconSize: Dp? = null,
    val action: (() -> Unit)? = null
)
