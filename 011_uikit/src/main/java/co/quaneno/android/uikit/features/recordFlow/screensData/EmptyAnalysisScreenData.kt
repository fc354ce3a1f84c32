/*
 * Holds an empty analysis screen's timestamp, title, optional step count and brand button.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

import java.util.Date

data class EmptyAnalysisScreenData(
    val timeStamp: Date,
    val title: String,
    val steps: Int?,
    val brandButtonData: BrandButtonData
)
