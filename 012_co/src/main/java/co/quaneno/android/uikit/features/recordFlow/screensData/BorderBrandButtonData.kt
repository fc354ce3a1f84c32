/*
 * Describes a button with required text and click action; the icon and color are optional and
 * default to null.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.graphics.Color

data class BorderBrandButtonData(
    val iconData: IconData? = null,
    val text: TextData,
    val color: Color? = null,
    val action: () -> Unit,
)
