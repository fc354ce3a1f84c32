/*
 * Button styles: fixed Primary, or Outlined carrying its own border colour.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.ui.graphics.Color

sealed class BrandButtonStyle {
    data object Primary : BrandButtonStyle()

    data class Outlined(
        val borderColor: Color,
    ) : BrandButtonStyle()
}
