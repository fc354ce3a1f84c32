/*
 * Publishes summary state in three Main-dispatcher stages: a gray main-parameter card with loading
 * cleared, then gait lab state and the card in measurementCircleColor, then insights. Unlike the
 * uuid variant, it keys the insights lookup on the measurement itself. Work between stages runs in
 * the caller's context.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.graphics.Color
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.features.summary.models.TugComponentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SummaryViewModel.loadMeasurementSummaryById(measurement: OSTMotionMeasurement) {
    val mainParamValue = computeMainParamValue(measurement)
    val mainParamText = computeMainParamText(measurement.type, mainParamValue)

    // Block 1: push main param card, clear loading — gray circle
    withContext(Dispatchers.Main) {
        mainParamCardItem.value = buildMainParamCardItem(
            measurement = measurement,
            mainParamValue = mainParamValue,
            mainParamText = mainParamText,
            circleColor = Color.Gray
        )
        // Loading is cleared once the card exists, before gait lab and insights are ready.
        isLoading.value = false
    }

    val params = measurement.params
    // This value replaces the gray used in the first push.
    val circleColor: Color = measurementCircleColor
    val gaitLabState = buildGaitLabState(params)

    // Block 2: push gait lab screen state and refresh main param card with colored circle
    withContext(Dispatchers.Main) {
        gatLabScreenState.value = gaitLabState
        mainParamCardItem.value = buildMainParamCardItem(
            measurement = measurement,
            mainParamValue = mainParamValue,
            mainParamText = mainParamText,
            circleColor = circleColor
        )
    }

    // The insights key comes from measurement.id, so callers supply only the measurement.
    val insightsResult = insights.getMeasurementInsights(measurement.id)
    // Non-TUG types skip the conversion and pass null to buildInsightsState.
    val tugItem: TugComponentData? = if (measurement.type == OSTActivityType.TUG) {
        measurement.toTugItemOrNull()
    } else null

    // Block 3: push insights screen state
    withContext(Dispatchers.Main) {
        insightsScreenState.value = buildInsightsState(insightsResult, tugItem)
    }
}
