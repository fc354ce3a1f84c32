/*
 * Builds a theme color set by overriding oneStepColorsDefaults only where the caller passes a
 * color.
 */
package co.quaneno.android.uikit.ui.theme

import androidx.compose.ui.graphics.Color

object OneStepDefaults {
    /**
     * Parameters default to Color.Unspecified, which copy replaces with the default;
     * colors(brandColor = Color.Red) changes just that one slot.
     */
    fun colors(
        iconsColor: Color = Color.Unspecified,
        brandColor: Color = Color.Unspecified,
        getReadyColor: Color = Color.Unspecified,
        recordingColor: Color = Color.Unspecified,
        analyzingColor: Color = Color.Unspecified
    ): OneStepColors =
        oneStepColorsDefaults.copy(
            iconsColor = iconsColor,
            brandColor = brandColor,
            getReadyColor = getReadyColor,
            recordingColor = recordingColor,
            analyzingColor = analyzingColor
        )
}
