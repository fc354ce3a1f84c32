/*
 * Stores the given gait lab state in the model and rebuilds its main parameter card from the
 * measurement, value, text and circle colour.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.graphics.Color

import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.features.summary.models.SummaryListState

internal fun setGaitLabState(
    model: SummaryViewModel,
    gaitLabState: SummaryListState,
    measurement: OSTMotionMeasurement,
    mainParamValue: Float?,
    mainParamText: String,
    circleColor: Color
) {
    model.gatLabScreenState.value = gaitLabState
    // Unlike setMainParamCard, this leaves the loading flag unchanged.
    model.mainParamCardItem.value = model.buildMainParamCardItem(
        measurement = measurement,
        mainParamValue = mainParamValue,
        mainParamText = mainParamText,
        circleColor = circleColor
    )
}
