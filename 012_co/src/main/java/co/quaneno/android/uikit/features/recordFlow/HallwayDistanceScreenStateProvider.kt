/*
 * Feeds four HallwayDistanceScreenState samples to Compose previews of the hallway-length input
 * screen. The first is a first-entry form with an empty field and no message. The second is the
 * same form showing a range message for the input "0". The last two are update forms with a
 * prefilled value in feet.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.HallwayDistanceScreenState

class HallwayDistanceScreenStateProvider : PreviewParameterProvider<HallwayDistanceScreenState> {
    /**
     * Every sample sets isButtonEnabled and showNumericKeyboard to false, so no preview shows an
     * enabled primary button or the numeric keyboard. Only the last sample sets
     * secondaryButtonEnabled, and it has an empty secondary label; the other three take that
     * parameter's constructor default. The update samples pair unit "ft" with minDistanceFt 98,
     * and the first-entry samples pair "m" with 30.
     */
    override val values: Sequence<HallwayDistanceScreenState> = sequenceOf(
        HallwayDistanceScreenState(
            inputFieldLabelPrimary = "Enter hallway length",
            inputFieldLabelSecondary = "Measure the length of your hallway or walking area.",
            unitButtonText = "m",
            inputFieldText = "",
            inputFieldMessage = null,
            isUpdate = false,
            isButtonEnabled = false,
            minDistanceFt = 30,
            showNumericKeyboard = false,
        ),
        HallwayDistanceScreenState(
            inputFieldLabelPrimary = "Enter hallway length",
            inputFieldLabelSecondary = "Measure the length of your hallway or walking area.",
            unitButtonText = "m",
            inputFieldText = "0",
            inputFieldMessage = "Enter a value between 1 and 100 m.",
            isButtonEnabled = false,
            isUpdate = false,
            minDistanceFt = 30,
            showNumericKeyboard = false,
        ),
        HallwayDistanceScreenState(
            inputFieldLabelPrimary = "Last saved hallway length",
            inputFieldLabelSecondary = "Change if your testing area is different.",
            unitButtonText = "ft",
            inputFieldText = "30",
            inputFieldMessage = null,
            isUpdate = true,
            isButtonEnabled = false,
            minDistanceFt = 98,
            showNumericKeyboard = false,
        ),

        HallwayDistanceScreenState(
            inputFieldLabelPrimary = "Hallway length",
            inputFieldLabelSecondary = "",
            unitButtonText = "ft",
            inputFieldText = "30",
            inputFieldMessage = null,
            isUpdate = true,
            isButtonEnabled = false,
            minDistanceFt = 98,
            secondaryButtonEnabled = true,
            showNumericKeyboard = false
        ),
    )
}
