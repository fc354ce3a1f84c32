/*
 * Fills the model's main parameter card using a gray circle colour, then clears the loading flag,
 * so loading ends only after the card is set.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.graphics.Color

import co.quaneno.android.core.motionLab.OSTMotionMeasurement

internal fun setMainParamCard(
    model: SummaryViewModel,
    measurement: OSTMotionMeasurement,
    mainParamValue: Float?,
    mainParamText: String
) {
    model.mainParamCardItem.value = model.buildMainParamCardItem(
        measurement = measurement,
        mainParamValue = mainParamValue,
        mainParamText = mainParamText,
        circleColor = Color.Gray
    )
    model.isLoading.value = false
}
