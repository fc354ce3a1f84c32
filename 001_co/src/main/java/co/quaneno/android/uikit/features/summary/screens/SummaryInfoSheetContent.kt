/*
 * Shows an info bottom sheet's content and wires its dismiss action to hide the sheet that hosts
 * it.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import co.quaneno.android.uikit.features.recordFlow.screensData.InfoBottomSheetData
import co.quaneno.android.uikit.features.summary.components.InfoBottomSheetContent
import co.quaneno.android.uikit.ui.components.BottomSheetData

internal class SummaryInfoSheetContent(
    private val infoData: InfoBottomSheetData,
    private val sheetData: BottomSheetData
) {
    
    @Composable
    operator fun invoke() {
        // The dismiss lambda is remembered per sheetData, so recompositions pass the same instance
        // until the sheet object changes.
        InfoBottomSheetContent(
            data = infoData,
            onDismiss = remember(sheetData) { { sheetData.hide() } }
        )
    }
    
}
