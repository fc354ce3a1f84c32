/*
 * Supplies three sample recording screens to Compose previews: a get-ready countdown, an active
 * recording, and analysis. Each sample sets its stage explicitly with title and subtitle text,
 * then fills only the controls that stage uses. The get-ready sample carries a countdown starting
 * at 10 and a bordered start button with a white play icon. The recording sample carries a 0:59
 * timer and a slide-to-stop control. The analyzing sample leaves the timer and buttons to
 * RecordingScreenData's defaults. All handlers are empty lambdas, so the previews never trigger
 * behavior.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.BorderBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.SlideToStopButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.TimerData

import kotlin.sequences.sequenceOf

/**
 * The two samples express color in different forms: leadingIconTint receives a Compose Color
 * value, while the slide control's backgroundColor receives an Android color resource id
 * (R.color.red).
 */
class RecordingScreenDataProvider : PreviewParameterProvider<RecordingScreenData> {
    /**
     * The order here only sets how the previews are listed: GET_READY, RECORDING, ANALYZING. Both
     * timed samples set decreaseTimePerSec to true, and their timer text is a preformatted string,
     * so "10" and "0:59" appear exactly as written.
     */
    override val values = sequenceOf(
        RecordingScreenData(
            recordScreenStage = RecordingScreenData.RecordScreenStage.GET_READY,
            title = TextData(text = "Get ready", fontSize = 60.sp, fontWeight = FontWeight.W600),
            subTitle = TextData(
                text = "Place the phone against the thigh",
                fontSize = 28.sp,
                fontWeight = FontWeight.W600
            ),
            timeData = TimerData(
                timerData = TextData(text = "10", fontSize = 115.sp, fontWeight = FontWeight.W600),
                decreaseTimePerSec = true
            ),
            borderBrandButtonData = BorderBrandButtonData(
                titleData = TextData(
                    text = "Start immediately",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                leadingIcon = IconData(iconId = R.drawable.ic_play, onClick = {}),
                leadingIconTint = Color.White,
                onClick = {}
            )
        ),
        RecordingScreenData(
            recordScreenStage = RecordingScreenData.RecordScreenStage.RECORDING,
            title = TextData(text = "Go", fontSize = 60.sp, fontWeight = FontWeight.W600),
            subTitle = TextData(
                text = "Recording in progress",
                fontSize = 28.sp,
                fontWeight = FontWeight.W600
            ),
            timeData = TimerData(
                timerData = TextData(
                    text = "0:59",
                    fontSize = 115.sp,
                    fontWeight = FontWeight.W600
                ),
                decreaseTimePerSec = true
            ),
            slideToStopButtonData = SlideToStopButtonData(
                titleData = TextData(
                    text = "Slide to stop",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal
                ),
                backgroundColor = R.color.red,
                onSlideComplete = {}
            )
        ),
        RecordingScreenData(
            recordScreenStage = RecordingScreenData.RecordScreenStage.ANALYZING,
            title = TextData(text = "Analyzing", fontSize = 60.sp, fontWeight = FontWeight.W600),
            subTitle = TextData(
                text = "Analyzing in progress",
                fontSize = 28.sp,
                fontWeight = FontWeight.W600
            )
        )
    )
}
