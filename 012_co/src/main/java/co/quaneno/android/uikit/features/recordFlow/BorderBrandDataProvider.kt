/*
 * Supplies two sample BorderBrandButtonData values so a Compose preview that takes this provider
 * through @PreviewParameter renders the border button once per value, without real handlers or
 * state.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.BorderBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

/**
 * Keeps no state beyond values, so each new instance rebuilds the same two fixed samples.
 */
class BorderBrandDataProvider : PreviewParameterProvider<BorderBrandButtonData> {
    /**
     * The first sample sets only text and a no-op click; the second adds an info left icon and
     * black text, so previews show both layouts.
     */
    override val values: Sequence<BorderBrandButtonData> = sequenceOf(
        BorderBrandButtonData(
            text = TextData(
                text = "Continue",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600
            ),
            onClick = {},
        ),
        BorderBrandButtonData(
            leftIcon = IconData(
                icon = R.drawable.ic_info_black,
                onClick = {},
            ),
            text = TextData(
                text = "View instructions",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600
            ),
            textColor = Color.Black,
            onClick = {}
        )
    )
}
