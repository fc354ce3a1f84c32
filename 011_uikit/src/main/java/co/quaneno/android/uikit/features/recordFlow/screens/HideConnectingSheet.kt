/*
 * Awaits the sheet's suspending hide, then clears showConnectingSheet, so the flag drops only
 * after hiding finishes.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

private suspend fun hideConnectingSheet(
    bottomSheetState: SheetState,
    showConnectingSheet: MutableState<Boolean>,
) {
    bottomSheetState.hide()
    showConnectingSheet.value = false
}
