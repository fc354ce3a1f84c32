/*
 * Supplies two Compose preview samples of BrandButtonData, labelled "Continue" and "View
 * instructions", both at 24 sp and weight W600 with no-op click handlers, so a preview that uses
 * this provider renders one variant per sample.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import kotlin.sequences.sequenceOf

class BrandButtonDataProvider : PreviewParameterProvider<BrandButtonData> {
    /**
     * The order of the sequence sets the order in which the preview variants appear.
     */
    override val values = sequenceOf(
        BrandButtonData(
            text = TextData(
                texString = "Continue",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600,
            ),
            onClick = {},

            ),
        BrandButtonData(
            text = TextData(
                texString = "View instructions",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600,
            ),
            onClick = {},
        )
    )
}
