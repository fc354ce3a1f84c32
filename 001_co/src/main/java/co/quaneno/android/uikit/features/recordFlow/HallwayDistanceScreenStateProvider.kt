package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import co.quaneno.android.uikit.features.recordFlow.screensData.HallwayDistanceScreenState

/**
 * Preview-only states of the hallway-length screen, covering empty entry, a validation error, a
 * last-saved value and the titled variant with an info icon.
 */
class HallwayDistanceScreenStateProvider : PreviewParameterProvider<HallwayDistanceScreenState> {
    /**
     * sliderValue is set by hand and not computed from value or unit, so these previews never
     * check that the two agree. The error text is display copy only; nothing here enforces the
     * 1–100 range.
     */
    override val values = sequenceOf(
        HallwayDistanceScreenState(
            title = "Enter hallway length",
            tapToEdit = "Measure the length of your hallway or walking area.",
            inputText = "m",
            value = "",
            error = null,
            isLastSaved = false,
            isLastSavedEditable = false,
            sliderValue = 30,
            isEditing = false,
        ),
        HallwayDistanceScreenState(
            title = "Enter hallway length",
            tapToEdit = "Measure the length of your hallway or walking area.",
            inputText = "m",
            value = "0",
            error = "Enter a value between 1 and 100 m.",
            isLastSaved = false,
            isLastSavedEditable = false,
            sliderValue = 30,
            isEditing = false
        ),
        HallwayDistanceScreenState(
            title = "Last saved hallway length",
            tapToEdit = "Change if your testing area is different.",
            inputText = "ft",
            value = "30",
            error = null,
            isLastSaved = true,
            isLastSavedEditable = false,
            sliderValue = 98,
            isEditing = false
        ),
        HallwayDistanceScreenState(
            title = "Hallway length",
            tapToEdit = "",
            inputText = "ft",
            value = "30",
            error = null,
            isLastSaved = true,
            isLastSavedEditable = false,
            sliderValue = 98,
            isEditing = false,
            showInfoIcon = true,
            showInputTitle = true,
        ),
    )
}
