package co.quaneno.android.uikit.features.summary.presentation

import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.insights.OSTInsightsData
import co.quaneno.android.uikit.features.summary.models.TugComponentData

/**
 * Builds insights UI state and stores it in the model's insights screen state.
 */
internal suspend fun updateInsightsState(
    model: SummaryViewModel,
    insights: OSTResult<OSTInsightsData>,
    tugItem: TugComponentData?
) {
    // The stored state changes only after building returns; if building throws, the old state
    // stays.
    model.insightsScreenState.value = model.buildInsightsState(insights, tugItem)
}
