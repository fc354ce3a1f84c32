/*
 * Fills the summary screen's state for one measurement in three stages, and each stage writes its
 * state on the Main dispatcher. First comes the main-parameter card with loading cleared, then the
 * gait lab state with the card redrawn, then insights. Work between stages runs in the caller's
 * context, so the card appears before insights are fetched.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.graphics.Color
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.features.summary.models.TugComponentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SummaryViewModel.loadMeasurementSummary(
    measurement: OSTMotionMeasurement,
    uuid: String
) {
    // The value and its text are computed once and reused by both card builds, so the two pushes
    // differ only in circle color.
    val mainParamValue = computeMainParamValue(measurement)
    val mainParamText = computeMainParamText(measurement.type, mainParamValue)

    // Block 1: push main param card and clear loading indicator
    withContext(Dispatchers.Main) {
        mainParamCardItem.value = buildMainParamCardItem(
            measurement = measurement,
            mainParamValue = mainParamValue,
            mainParamText = mainParamText,
            circleColor = Color.Gray
        )
        isLoading.value = false
    }

    val params = measurement.params
    // The card is first shown gray and is replaced in the next stage by this color.
    val circleColor: Color = measurementCircleColor
    val gaitLabState = buildGaitLabState(params)

    // Block 2: push gait lab screen state and refresh main param card
    withContext(Dispatchers.Main) {
        gatLabScreenState.value = gaitLabState
        mainParamCardItem.value = buildMainParamCardItem(
            measurement = measurement,
            mainParamValue = mainParamValue,
            mainParamText = mainParamText,
            circleColor = circleColor
        )
    }

    // Insights are looked up by the uuid argument, not by the measurement's own id.
    val insightsResult = insights.getMeasurementInsights(uuid)
    // Only TUG measurements get a TUG item, and toTugItemOrNull may still yield null, which is
    // passed on as is.
    val tugItem: TugComponentData? = if (measurement.type == OSTActivityType.TUG) {
        measurement.toTugItemOrNull()
    } else null

    // Block 3: push insights screen state
    withContext(Dispatchers.Main) {
        insightsScreenState.value = buildInsightsState(insightsResult, tugItem)
    }
}
