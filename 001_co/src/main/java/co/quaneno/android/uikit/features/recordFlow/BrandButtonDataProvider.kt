/*
 * Feeds Compose previews two sample BrandButtonData values that are identical except for the
 * label, so the button can be checked with both a short and a longer text.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

class BrandButtonDataProvider : PreviewParameterProvider<BrandButtonData> {
    /**
     * Both entries use 24 sp at weight W600 and an empty onClick lambda, so tapping the button in
     * a preview does nothing.
     */
    override val values = sequenceOf(
        BrandButtonData(
            text = TextData(
                text = "Continue",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600
            ),
            onClick = {}
        ),
        BrandButtonData(
            text = TextData(
                text = "View instructions",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600
            ),
            onClick = {}
        )
    )
}
