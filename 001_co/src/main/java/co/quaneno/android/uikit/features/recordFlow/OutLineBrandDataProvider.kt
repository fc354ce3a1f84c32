/*
 * Provides three OutlineBrandButtonData samples for Compose previews, all with a 24 sp W600 label
 * and a no-op click handler.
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
     * The first entry leaves out color and iconData, so it shows whatever defaults
     * OutlineBrandButtonData declares. The second sets white with the play-button icon, and the
     * third sets neutralP3 with the black info icon, so one preview set compares the default
     * against two explicit colour and icon pairs. None of the IconData values pass an onClick, so
     * each one takes that default too.
     */
    override val values = sequenceOf(
        OutlineBrandButtonData(
            text = TextData(
                text = "Continue",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600
            ),
            onClick = {}
        ),
        OutlineBrandButtonData(
            color = Color.White,
            text = TextData(
                text = "View instructions",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600
            ),
            iconData = IconData(R.drawable.ic_play_button),
            onClick = {}
        ),
        OutlineBrandButtonData(
            color = neutralP3,
            text = TextData(
                text = "View instructions",
                fontSize = 24.sp,
                fontWeight = FontWeight.W600
            ),
            iconData = IconData(R.drawable.ic_info_black),
            onClick = {}
        )
    )
}
