package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.runtime.Composable

import co.quaneno.android.uikit.ui.components.BottomSheetData

/** Shows the given content in the bottom sheet. */
private class SheetContentShower(
    val sheetData: BottomSheetData,
) {

    /**
     * Not composable, so it can be called from click handlers.
     */
    fun invoke(content: @Composable () -> Unit) {
        sheetData.show(content)
    }
}
