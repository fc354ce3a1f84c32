/*
 * Supplies three RecordingScreenData samples, one for each RecordScreenStage used here, so
 * previews can show the get-ready, recording and analyzing states of the recording screen. Each
 * sample fills only the fields its stage needs and leaves the rest to the constructor defaults.
 * GET_READY adds a timer and an outline button, RECORDING adds a timer and a slide-to-stop
 * control, and ANALYZING has only the header and instructions. Headers use 60 sp, instructions 28
 * sp and timers 115 sp.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.RecordingScreenData
import co.quaneno.android.uikit.features.recordFlow.screensData.SlideToStopButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.TimerData

class RecordingScreenDataProvider : PreviewParameterProvider<RecordingScreenData> {
    /**
     * Timer text is a fixed string, "10" or "0:59", so these previews show a frozen value, and
     * both samples set countdown = true. The GET_READY button is white with a play icon, and that
     * icon's IconData carries its own empty onClick alongside the button's. The slide-to-stop
     * control takes its handler as action rather than onClick. Its label is 18 sp Normal, the only
     * text in this file not set to W600.
     */
    override val values = sequenceOf(
        RecordingScreenData(
            recordScreenStage = RecordingScreenData.RecordScreenStage.GET_READY,
            headerText = TextData(
                text = "Get ready",
                fontSize = 60.sp,
                fontWeight = FontWeight.W600
            ),
            instructions = TextData(
                text = "Place the phone against the thigh",
                fontSize = 28.sp,
                fontWeight = FontWeight.W600
            ),
            timerData = TimerData(
                text = TextData(
                    text = "10",
                    fontSize = 115.sp,
                    fontWeight = FontWeight.W600,
                ),
                countdown = true
            ),
            primaryButton = OutlineBrandButtonData(
                text = TextData(
                    text = "Start immediately",
                    fontSize = 24.sp,
                    fontWeight = FontWeight.W600
                ),
                color = Color.White,
                iconData = IconData(R.drawable.ic_play_button, onClick = {}),
                onClick = {}
            )
        ),
        RecordingScreenData(
            recordScreenStage = RecordingScreenData.RecordScreenStage.RECORDING,
            headerText = TextData(
                text = "Go",
                fontSize = 60.sp,
                fontWeight = FontWeight.W600
            ),
            instructions = TextData(
                text = "Recording in progress",
                fontSize = 28.sp,
                fontWeight = FontWeight.W600
            ),
            timerData = TimerData(
                text = TextData(
                    text = "0:59",
                    fontSize = 115.sp,
                    fontWeight = FontWeight.W600,
                ),
                countdown = true
            ),
            slideToStopData = SlideToStopButtonData(
                text = TextData(
                    text = "Slide to stop",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal
                ),
                action = {}
            )
        ),
        RecordingScreenData(
            recordScreenStage = RecordingScreenData.RecordScreenStage.ANALYZING,
            headerText = TextData(
                text = "Analyzing",
                fontSize = 60.sp,
                fontWeight = FontWeight.W600
            ),
            instructions = TextData(
                text = "Analyzing in progress",
                fontSize = 28.sp,
                fontWeight = FontWeight.W600
            )
        )
    )
}
