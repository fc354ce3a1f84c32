/*
 * Supplies three OutlineBrandButtonData samples for previews, each adding styling options to a
 * 24.sp, W600 label with an empty click lambda.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.theme.neutralP3

class OutLineBrandDataProvider : PreviewParameterProvider<OutlineBrandButtonData> {
    /**
     * The first sample sets only text and click, leaving icon, button color and icon tint at their
     * constructor defaults. The second adds the ic_play_button icon on a white button. The third
     * uses ic_info_black on neutralP3 and passes Color.Transparent as the icon tint.
     */
    override val values: Sequence<OutlineBrandButtonData> = sequenceOf(
        OutlineBrandButtonData(
            buttonText = TextData("Continue", 24.sp, FontWeight.W600),
            onClick = {},
        ),
        OutlineBrandButtonData(
            buttonText = TextData("View instructions", 24.sp, FontWeight.W600),
            iconData = IconData(iconRes = R.drawable.ic_play_button),
            onClick = {},
            buttonColor = Color.White,
        ),
        OutlineBrandButtonData(
            buttonText = TextData("View instructions", 24.sp, FontWeight.W600),
            iconData = IconData(iconRes = R.drawable.ic_info_black),
            onClick = {},
            buttonColor = neutralP3,
            iconTint = Color.Transparent,
        ),
    )
}
