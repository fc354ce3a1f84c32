/*
 * Requires text and a click action; the icon, color and border color are optional and default to
 * null.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.graphics.Color

data class OutlineBrandButtonData(
    val iconData: IconData? = null,
    val text: TextData,
    val color: Color? = null,
    val borderColor: Color? = null,
    val action: () -> Unit,
)
