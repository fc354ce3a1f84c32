/*
 * Wraps the Material 3 ModalBottomSheet, padded below the status bar, in two overloads: one takes
 * its state, dismiss callback and content directly, and the other reads its state and content from
 * a BottomSheetData and calls its hide() on dismiss. BodyPrimary supplies the default sheet text
 * in the palette's neutral.p3 color.
 */
package co.quaneno.android.uikit.ui.components

import android.content.Context
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import co.quaneno.android.uikit.ui.theme.LocalPalette

/**
 * The defaults allow a partially expanded stop, ignore dismissal and show placeholder text, so a
 * caller relying on them keeps the sheet up until it stops composing this.
 */
@ExperimentalMaterial3Api
@Composable
fun BottomSheet(
    sheetState: SheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = false),
    onDismissRequest: () -> Unit = {},
    dragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() },
    content: @Composable () -> Unit = {
        BodyPrimary(context = LocalContext.current, text = "This is a default BottomSheet. You can replace this content with your own composable function.")
    },
) {
    ModalBottomSheet(
        onDismissRequest = { onDismissRequest() },
        modifier = Modifier.statusBarsPadding(),
        sheetState = sheetState,
        dragHandle = dragHandle,
        content = { content() },
    )
}

@ExperimentalMaterial3Api
@Composable
fun BottomSheet(
    sheetData: BottomSheetData,
    dragHandle: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() },
) {
    val sheetState = sheetData.sheetState
    // showSheet is not read here, so the sheet appears whenever this is composed; dismissal runs
    // hide(), which clears the flag and the content for the caller to react to.
    ModalBottomSheet(
        onDismissRequest = {
            sheetData.hide()
        },
        modifier = Modifier.statusBarsPadding(),
        sheetState = sheetState,
        dragHandle = dragHandle,
        content = { sheetData.sheetContent.value() },
    )
}

/** Body text in the kit's primary text style. */
@Composable
fun BodyPrimary(context: Context, text: String, modifier: Modifier = Modifier) {
    OSText(modifier = modifier, text = text, color = LocalPalette.current.neutral.p3)
}
