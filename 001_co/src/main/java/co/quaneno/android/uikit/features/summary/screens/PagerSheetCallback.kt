/*
 * Wraps a BottomSheetData as a function that takes composable content and passes it to the sheet's
 * show method.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.runtime.Composable

import co.quaneno.android.uikit.ui.components.BottomSheetData

/** Lambda callback for showing sheet. */
internal class PagerSheetCallback(
    private val sheetData: BottomSheetData,
) : (@Composable () -> Unit) -> Unit {
    override fun invoke(content: @Composable () -> Unit) {
        sheetData.show(content)
    }
}
