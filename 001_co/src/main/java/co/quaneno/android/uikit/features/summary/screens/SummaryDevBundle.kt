package co.quaneno.android.uikit.features.summary.screens

import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState

/**
 * Groups the summary list states and main parameter fields.
 */
data class SummaryDevBundle(
    val insightsState: SummaryListState,
    val gaitLabState: SummaryListState,
    val partialState: SummaryListState? = null,
    val mainParam: MainParamItem?,
    val isLoading: Boolean = false,
    val hallwayLengthText: String? = null,
)
