/*
 * Shows the info sheet content and ties its close action to hiding the given sheet.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.runtime.Composable

import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.summary.components.InfoBottomSheetContent
import co.quaneno.android.uikit.ui.components.BottomSheetData

@Composable
private fun SummaryInfoSheetContent(
    data: InfoBottomSheetData?,
    bottomSheetData: BottomSheetData,
) {
    // A null data is passed through unchanged, and closing calls hide on the caller's sheet state.
    InfoBottomSheetContent(
        data = data,
        onClose = { bottomSheetData.hide() },
    )
}
