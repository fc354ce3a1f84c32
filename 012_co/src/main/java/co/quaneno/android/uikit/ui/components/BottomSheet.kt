/*
 * Wraps Material 3 ModalBottomSheet in two overloads, both padded below the status bar and both
 * defaulting to a padded BasicDragHandle. One takes the sheet state, dismiss callback and content
 * directly. The other reads all three from a BottomSheetData holder.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every parameter has a default, so a bare call shows an empty sheet whose dismiss callback does
 * nothing.
 */
@ExperimentalMaterial3Api
@Composable
fun BottomSheet(
    sheetState: SheetState = rememberModalBottomSheetState(),
    onDismissRequest: () -> Unit = {},
    dragHandle: @Composable (() -> Unit)? = {
        BasicDragHandle(
            modifier = Modifier.padding(16.dp)
        )
    },
    content: @Composable () -> Unit = {}
) {
    ModalBottomSheet(
        onDismissRequest = { onDismissRequest() },
        modifier = Modifier.statusBarsPadding(),
        sheetState = sheetState,
        dragHandle = dragHandle,
        content = { content() }
    )
}

@ExperimentalMaterial3Api
@Composable
fun BottomSheet(
    sheetData: BottomSheetData,
    dragHandle: @Composable (() -> Unit)? = {
        BasicDragHandle(
            modifier = Modifier.padding(16.dp)
        )
    }
) {
    // Dismissal is routed to sheetData.hide(), so the holder, not the caller, decides how the
    // sheet closes.
    ModalBottomSheet(
        onDismissRequest = { sheetData.hide() },
        modifier = Modifier.statusBarsPadding(),
        sheetState = sheetData.sheetState,
        dragHandle = dragHandle,
        content = { sheetData.sheetContent.value() }
    )
}
