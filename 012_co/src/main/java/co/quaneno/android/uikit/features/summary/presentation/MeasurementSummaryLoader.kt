/*
 * Publishes a measurement's summary to SummaryViewModel in stages. It shows a gray main card and
 * ends loading, then, unless partialResultHandled() is true, fills gait lab state, recolors the
 * card and loads insights for uuid. Every state write switches to Dispatchers.Main.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.graphics.Color
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SummaryViewModel.loadMeasurementSummary(
    measurement: OSTMotionMeasurement,
    uuid: String,
) {
    val mainParamValue = computeMainParamValue(measurement)
    val mainParamText = computeMainParamText(measurement.type, mainParamValue)

    // The gray card appears first, so loading ends even when the early return below fires.
    withContext(Dispatchers.Main) {
        mainParamCardItem.value = buildMainParamCardItem(measurement, mainParamValue, mainParamText, Color.Gray)
        isLoading.value = false
    }

    // Returning here leaves the gait lab and insights states unset.
    if (partialResultHandled()) return

    val gaitLabKpis = measurement.params
    val circleColor = measurementCircleColor
    val gaitLabState = buildGaitLabState(gaitLabKpis)
    withContext(Dispatchers.Main) {
        gatLabScreenState.value = gaitLabState
        // The same card is rebuilt with measurementCircleColor in place of the gray placeholder.
        mainParamCardItem.value = buildMainParamCardItem(measurement, mainParamValue, mainParamText, circleColor)
    }

    // Insights are fetched by the uuid argument, not by measurement.id.
    val insightsResult = OneStep.insights.getMeasurementInsights(uuid)
    val tugData = if (measurement.type == OSTActivityType.TUG) {
        measurement.toTugItemOrNull()
    } else {
        null
    }
    withContext(Dispatchers.Main) {
        insightsScreenState.value = buildInsightsState(insightsResult, tugData)
    }
}
