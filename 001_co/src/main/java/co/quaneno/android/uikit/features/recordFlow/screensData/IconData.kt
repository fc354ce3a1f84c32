/*
 * Holds an icon id plus an optional tint, size, test tag and click handler, each null unless
 * given.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class IconData(
    val icon: Int,
    val tintColor: Color? = null,
    val iconSize: Dp? = null,
    val testTag: String? = null,
    val onClick: (() -> Unit)? = null,
)
