/*
 * Groups a required title and body, both given as TextData.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

data class InfoBottomSheetData(
    val title: TextData,
    val body: TextData,
)
