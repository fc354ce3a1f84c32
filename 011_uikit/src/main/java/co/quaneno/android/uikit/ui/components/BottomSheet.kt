/*
 * Wraps the Material 3 ModalBottomSheet so every argument is optional. The empty default drag
 * handle shows no handle, which replaces the library's own.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable

@ExperimentalMaterial3Api
@Composable
fun BottomSheet(
    sheetState: SheetState = rememberModalBottomSheetState(),
    onDismissRequest: () -> Unit = {},
    dragHandle: @Composable () -> Unit = {},
    content: @Composable () -> Unit = {}
) {
    ModalBottomSheet(
        onDismissRequest = { onDismissRequest() },
        sheetState = sheetState,
        dragHandle = dragHandle
    ) {
        // This runs inside the sheet's column scope, but content's plain type gives it no access
        // to that scope.
        content()
    }
}
