/*
 * Publishes a measurement summary to SummaryViewModel in the same stages, except that
 * partialResultHandled() is checked before any card is shown. Insights are requested by
 * measurement.id. State writes switch to Dispatchers.Main, while the computation and insights call
 * run on the caller's dispatcher.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.graphics.Color
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OneStep
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SummaryViewModel.loadMeasurementSummaryOrFinish(measurement: OSTMotionMeasurement) {
    val mainParamValue = computeMainParamValue(measurement)
    val mainParamText = computeMainParamText(measurement.type, mainParamValue)

    // When true, loading ends and nothing is published: no main card, gait lab or insights state.
    if (partialResultHandled()) {
        isLoading.value = false
        return
    }

    // The card shows gray first and is recolored below once measurementCircleColor is read.
    withContext(Dispatchers.Main) {
        mainParamCardItem.value = buildMainParamCardItem(measurement, mainParamValue, mainParamText, Color.Gray)
        isLoading.value = false
    }

    val gaitLabKpis = measurement.params
    val circleColor = measurementCircleColor
    val gaitLabState = buildGaitLabState(gaitLabKpis)
    withContext(Dispatchers.Main) {
        gatLabScreenState.value = gaitLabState
        mainParamCardItem.value = buildMainParamCardItem(measurement, mainParamValue, mainParamText, circleColor)
    }

    val insightsResult = OneStep.insights.getMeasurementInsights(measurement.id)
    // Only TUG measurements can supply TUG data, and toTugItemOrNull may still yield null; other
    // types pass null.
    val tugData = if (measurement.type == OSTActivityType.TUG) measurement.toTugItemOrNull() else null
    withContext(Dispatchers.Main) {
        insightsScreenState.value = buildInsightsState(insightsResult, tugData)
    }
}
