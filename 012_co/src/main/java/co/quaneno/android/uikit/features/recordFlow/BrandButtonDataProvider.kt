/*
 * Supplies two sample BrandButtonData values for Compose previews. Each pairs a 24.sp, W600 label
 * with an empty click lambda, so a preview can render the button without the click running any
 * logic.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

class BrandButtonDataProvider : PreviewParameterProvider<BrandButtonData> {
    override val values: Sequence<BrandButtonData> = sequenceOf(
        BrandButtonData(
            buttonText = TextData("Continue", 24.sp, FontWeight.W600),
            onClick = {}
        ),
        BrandButtonData(
            buttonText = TextData("View instructions", 24.sp, FontWeight.W600),
            onClick = {},
        ),
    )
}
