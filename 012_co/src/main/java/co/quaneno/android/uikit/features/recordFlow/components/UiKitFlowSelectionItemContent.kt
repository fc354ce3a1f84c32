/*
 * Draws one selection item's labels inside a flow row: the item's main text, then its description
 * when one is set, each with start padding of Margins.gapL and with size and weight taken from
 * their own text data.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.typography.Margins

// Row content of a selection item: its text and, when present, its description.
internal class UiKitFlowSelectionItemContent(private val selectionItemData: SelectionItemData) {
    /**
     * As an extension on FlowRowScope, this can only be called inside a flow row, which supplies
     * the align modifier used below.
     */
    @Composable
    operator fun FlowRowScope.invoke() {
        OSText(
            modifier = Modifier
                .padding(start = Margins.gapL),
            text = selectionItemData.text.text,
            fontSize = selectionItemData.text.textSize,
            fontWeight = selectionItemData.text.fontWeight
        )
        // With no description, only the main text is drawn.
        if (selectionItemData.description != null) {
            // Unlike the main text, this one is centred vertically in the row.
            OSText(
                modifier = Modifier
                    .padding(start = Margins.gapL)
                    .align(Alignment.CenterVertically),
                text = selectionItemData.description.text,
                fontSize = selectionItemData.description.textSize,
                fontWeight = selectionItemData.description.fontWeight
            )
        }
    }
}
