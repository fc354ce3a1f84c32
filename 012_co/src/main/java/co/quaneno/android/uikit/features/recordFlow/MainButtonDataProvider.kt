/*
 * Offers one MainButtonData sample for previews: a "Start" label at 40.sp bold on a 250.dp-wide
 * button, with an empty onClickTracking lambda so tapping it in a preview does nothing.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.features.recordFlow.screensData.MainButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

class MainButtonDataProvider : PreviewParameterProvider<MainButtonData> {
    override val values: Sequence<MainButtonData> = sequenceOf(
        MainButtonData(
            buttonText = TextData("Start", 40.sp, FontWeight.Bold),
            width = 250.dp,
            onClickTracking = {},
        ),
    )
}
