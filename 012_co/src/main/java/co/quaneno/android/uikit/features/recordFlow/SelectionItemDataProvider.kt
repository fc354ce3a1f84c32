/*
 * Gives Compose previews four SelectionItemData samples: three one-line duration labels and a
 * "Long walk" item with a smaller normal-weight second line. All four share the same 80.dp value,
 * so the previews show both the one-line and the two-line layout.
 */
package co.quaneno.android.uikit.features.recordFlow

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData

class SelectionItemDataProvider : PreviewParameterProvider<SelectionItemData> {
    /**
     * The null second argument is what separates the one-line items from the two-line "Long walk"
     * item.
     */
    override val values = sequenceOf(
        SelectionItemData(
            TextData("1 minute", 24.sp, FontWeight.W600),
            null,
            80.dp
        ),
        SelectionItemData(
            TextData("3 minute", 22.sp, FontWeight.W600),
            null,
            80.dp
        ),
        SelectionItemData(
            TextData("5 minute", 24.sp, FontWeight.W600),
            null,
            80.dp
        ),
        SelectionItemData(
            TextData("Long walk", 24.sp, FontWeight.W600),
            TextData("(Up to 6 minutes)", 20.sp, FontWeight.Normal),
            80.dp
        ),
    )
}
