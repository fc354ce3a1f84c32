package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * text defaults to an 18sp normal-weight "Slide to stop" label.
 */
data class SlideToStopButtonData(
    val iconData: IconData? = null,
    val text: TextData = TextData(
        text="Slide to stop",
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal
    ),
    val testTag:String?=null,
    val action: () -> Unit
)
