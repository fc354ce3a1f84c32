/*
 * Supplies four HallwayDistanceScreenState samples to Compose previews: an empty metre field with
 * no error, a rejected entry shown with its range message, a prefilled value in feet, and a layout
 * with a blank subtitle.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import co.quaneno.android.uikit.features.recordFlow.screensData.HallwayDistanceScreenState

class HallwayDistanceScreenStateProvider : PreviewParameterProvider<HallwayDistanceScreenState> {
    /**
     * inputValue is raw text, not a number, so the error sample pairs the string "0" with a
     * non-null errorText. The other three samples pass errorText = null.
     */
    override val values = sequenceOf(
        HallwayDistanceScreenState(
            title = "Enter hallway length",
            subtitle = "Measure the length of your hallway or walking area.",
            unitText = "m",
            inputValue = "",
            errorText = null,
        ),
        HallwayDistanceScreenState(
            title = "Enter hallway length",
            subtitle = "Measure the length of your hallway or walking area.",
            unitText = "m",
            inputValue = "0",
            errorText = "Enter a value between 1 and 100 m.",
),
        HallwayDistanceScreenState(
            title = "Last saved hallway length",
            subtitle = "Change if your testing area is different.",
            unitText = "ft",
            inputValue = "30",
            errorText = null,
),
        HallwayDistanceScreenState(
            title = "Hallway length",
            subtitle = "",
            unitText = "ft",
            inputValue = "30",
            errorText = null,
        ),
    )
}
