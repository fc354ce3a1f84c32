package co.quaneno.android.uikit.features.recordFlow.screensData

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * textData defaults to an 18sp normal-weight "Slide to stop" label and may be null.
 */
data class SlideToStopButtonData(
    val iconData: IconData? = null,
    val textData: TextData?= TextData(
        text="Slide to stop",
        size = 18.sp,
        fontWeight = FontWeight.Normal
    ),
    val testTag:String?=null,
    val action: () -> Unit
)
