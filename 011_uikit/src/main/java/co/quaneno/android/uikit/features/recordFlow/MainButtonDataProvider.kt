/*
 * Supplies one Compose preview sample of MainButtonData: a bold "Start" label at 40 sp with a
 * no-op click, larger than the 24 sp brand-button samples.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import kotlin.sequences.sequenceOf

class MainButtonDataProvider : PreviewParameterProvider<MainButtonData> {
    /**
     * Adding more MainButtonData entries to this sequence makes more preview variants.
     */
    override val values = sequenceOf(
        MainButtonData(
            text = TextData(
                texString = "Start",
                fontSize = 40.sp,
                fontWeight = FontWeight.Bold
            ),
            onClick = {},
        )
    )
}
