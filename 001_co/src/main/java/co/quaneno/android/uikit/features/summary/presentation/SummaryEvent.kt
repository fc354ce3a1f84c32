package co.quaneno.android.uikit.features.summary.presentation

/** One-off requests of the summary view model to its navigation. */
sealed interface SummaryEvent {
    data class EditStsRequested(val uuid: String, val currentReps: Int?) : SummaryEvent
}
