/*
 * Replaces the insights screen state with one built from a fetched insights result, which may be a
 * success or a failure, together with the TUG component data.
 */
package co.quaneno.android.uikit.features.summary.presentation

import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.insights.OSTInsights
import co.quaneno.android.uikit.features.summary.models.TugComponentData

private suspend fun SummaryViewModel.updateInsightsState(
    insights: OSTResult<OSTInsights>,
    tugComponentData: TugComponentData,
) {
    insightsScreenState.value = buildInsightsState(
        insights = insights,
        tugComponentData = tugComponentData,
    )
}
