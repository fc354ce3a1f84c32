/*
 * Bundles the summary screen's state into one value: two required list states plus optional
 * extras.
 */
package co.quaneno.android.uikit.features.summary.screens

import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState

/**
 * mainParam must be passed explicitly, even as null, while the other optional fields default to
 * null or false.
 */
data class SummaryDevBundle(
    val insightsState: SummaryListState,
    val gaitLabState: SummaryListState,
    val partialState: SummaryListState? = null,
    val mainParam: MainParamItem?,
    val isLoading: Boolean = false,
    val hallwayLengthText: String? = null,
    val hallwayWarningText: String? = null,
)
