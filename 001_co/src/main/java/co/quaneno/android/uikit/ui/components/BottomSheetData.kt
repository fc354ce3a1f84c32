/*
 * Holds observable state for one modal sheet: show() stores the content before raising the flag,
 * hide() lowers the flag and swaps in an empty lambda, and showBottomSheet() reads the flag.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

data class BottomSheetData(
    var showSheet: MutableState<Boolean>,
    var sheetContent: MutableState<@Composable () -> Unit>,
    val sheetState: SheetState,
) {
    fun show(content: @Composable () -> Unit) {
        sheetContent.value = content
        showSheet.value = true
    }

    fun hide() {
        showSheet.value = false
        sheetContent.value = {}
    }

    fun showBottomSheet(): Boolean = this.showSheet.value
}
