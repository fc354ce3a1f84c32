/*
 * Rebuilds the main parameter card with a gray border from the latest measurement, then ends the
 * loading state.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.compose.ui.graphics.Color

import co.quaneno.android.core.motionLab.OSTMotionMeasurement

private fun SummaryViewModel.updateMainParamCard(
    lastMeasurementData: OSTMotionMeasurement,
    mainParamValue: Float?,
    trendValue: String
) {
    mainParamCardItem.value =
        buildMainParamCardItem(
            lastMeasurementData = lastMeasurementData,
            mainParamValue = mainParamValue,
            trendValue = trendValue,
            borderColor = Color.Gray
        )
    // Loading is cleared only after the card value has been assigned, so the card is already set
    // when loading ends.
    isLoading.value = false
}
