/*
 * Publishes a new gait-lab list state and rebuilds the main parameter card from the latest
 * measurement, with a caller-chosen border colour.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.graphics.Color

import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.features.summary.models.SummaryListState

/**
 * The screen state is assigned before the card item, so the two observable values change one after
 * the other.
 */
private fun SummaryViewModel.updateGaitLabState(
    gaitLabState: SummaryListState,
    lastMeasurementData: OSTMotionMeasurement,
    mainParamValue: Float?,
    trendValue: String,
    borderColor: Color
) {
    gatLabScreenState.value = gaitLabState
    mainParamCardItem.value = buildMainParamCardItem(
        lastMeasurementData = lastMeasurementData,
        mainParamValue = mainParamValue,
        trendValue = trendValue,
        borderColor = borderColor,
    )
}
