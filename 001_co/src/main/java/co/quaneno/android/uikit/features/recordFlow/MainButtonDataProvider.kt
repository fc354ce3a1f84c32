/*
 * Gives Compose previews a single MainButtonData: a "Start" label at 40 sp bold, a 250 dp button
 * size and a no-op click handler.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

class MainButtonDataProvider : PreviewParameterProvider<MainButtonData> {

    /**
     * The TextData is passed by position as the first constructor argument, while buttonSize and
     * onClick are passed by name.
     */
    override val values: Sequence<MainButtonData> = sequenceOf(
        MainButtonData(
            TextData(
                text = "Start",
                fontSize = 40.sp,
                fontWeight = FontWeight.Bold
            ),
            buttonSize = 250.dp,
            onClick = {},
        )
    )

}
