/*
 * Copies a measurement's id to the clipboard as plain text and then shows a short confirmation
 * toast; it suspends, so call it from a coroutine on the main thread.
 */
package co.quaneno.android.uikit.features.carlog.components

import android.content.ClipData
import android.content.Context
import android.widget.Toast

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

import co.quaneno.android.uikit.features.carlog.models.MeasurementItemData

suspend fun copyPerceptionIdToClipboard(
    clipboard: Clipboard,
    measurementItemData: MeasurementItemData,
    context: Context
) {
    // The label only describes the clip; measurementItemData.id is the text that gets pasted.
    val clipData = ClipData.newPlainText("Perception ID", measurementItemData.id)
    val clipEntry = ClipEntry(clipData)
    clipboard.setClipEntry(clipEntry)
    Toast.makeText(context, "Perception ID copied", Toast.LENGTH_SHORT).show()
}
