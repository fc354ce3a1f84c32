/*
 * Renders a tappable selection card for a record flow. It shows an optional tinted icon next to a
 * wrapping row of text pieces, and its border thickens and changes colour when the item is
 * selected. The caller owns the selected state: a tap only reports the item's data through the
 * callback, so the border changes only once the caller passes a new `selected` value. Two previews
 * supply data, one from a parameter provider and one built inline with Russian text.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.SelectionItemDataProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.PreviewUtils

@Composable
fun UiKitFlowSelectionItem(
    modifier: Modifier = Modifier,
    selectionItemData: SelectionItemData,
    selected: Boolean = false,
    onItemSelected: (SelectionItemData) -> Unit = {},
) {
    // The border width animates between 1 dp and 4 dp instead of jumping, so switching `selected`
    // from false to true grows the stroke over several frames. The empty label only matters to
    // tooling.
    val animatedSelection: Float by
        animateFloatAsState(if (selected) 4f else 1f, label = "")
    // The border colour switches at once, while its width follows the animated value.
    val selectionBorder = BorderStroke(
        animatedSelection.dp,
        if (selected) LocalPalette.current.primary.zero else LocalPalette.current.neutral.m1,
    )
    val selectionShape = RoundedCornerShape(4.dp)
    val cardColors = CardDefaults.cardColors(
        containerColor = LocalPalette.current.neutral.m3,
        contentColor = LocalPalette.current.neutral.p3,
    )
    // Keying `remember` on both the data and the callback keeps one lambda across recompositions,
    // so Card gets a stable onClick. If either key changes, a new lambda is built, so the tap
    // never reports outdated item data.
    val onItemSelectedCallback = remember(selectionItemData, onItemSelected) {
        { onItemSelected(selectionItemData) }
    }

    // The caller's modifier is chained after the built-in full width, wrap height and 8 dp
    // vertical padding. A `height(120.dp)` from the previews is therefore added on top of these
    // settings rather than replacing them.
    Card(
        onClick = onItemSelectedCallback,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(vertical = 8.dp)
            .then(modifier),
        shape = selectionShape,
        colors = cardColors,
        border = selectionBorder,
    ) {
        Row(
            modifier = Modifier
                .padding(vertical = Margins.gapL)
                .padding(horizontal = 8.dp)
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no icon, no Icon is emitted, but the Spacer below still is, so the text always
            // starts `gapL` after the row's padding.
            selectionItemData.icon?.let {
                Icon(
                    painter = painterResource(it.icon),
                    contentDescription = null,
                    tint = LocalPalette.current.primary.p3,
                    modifier = Modifier
                        .size(it.iconSize ?: 70.dp)
                        .align(Alignment.CenterVertically),
                )
            }

            Spacer(modifier = Modifier.width(Margins.gapL))

            // FlowRow moves a text piece to the next line when it no longer fits beside the icon.
            FlowRow(
                horizontalArrangement = Arrangement.Start,
                verticalArrangement = Arrangement.Center,
            ) {
                selectionItemData.texts.forEach { textData ->
                    Text(
                        text = textData.text,
                        color = LocalPalette.current.neutral.p3,
                        fontSize = textData.fontSize,
                        fontWeight = textData.fontWeight,
                        modifier = Modifier.wrapContentSize(),
                        textAlign = TextAlign.Center,
                    )
                    // This spacer follows every text, including the last one, so the row always
                    // ends with a trailing `gapXS`.
                    Spacer(modifier = Modifier.width(Margins.gapXS))
                }
            }
        }
    }
}

@PreviewUtils.DarkModePreviews
@Composable
fun PreviewSelectionItem(
    @PreviewParameter(SelectionItemDataProvider::class) selectionItem: SelectionItemData,
) {
    // Renders once for each value the provider yields, each card fixed at 120 dp high.
    UiKitFlowSelectionItem(modifier = Modifier.height(120.dp), selectionItemData = selectionItem)
}

@PreviewUtils.LanguagePreviews
@Composable
fun PreviewSelectionItemRussian() {
    val textData: TextData =
        TextData(
            text = "Выберите опцию",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    val infoTextData: TextData =
        TextData(
            text = "Подробное описание",
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
        )
    // The two text entries are passed positionally, ahead of the named icon argument.
    val previewSelectionItemData =
        SelectionItemData(
            textData,
            infoTextData,
            icon = IconData(R.drawable.ic_parameter_icon, iconSize = 40.dp)
        )
    UiKitFlowSelectionItem(modifier = Modifier.height(120.dp), selectionItemData = previewSelectionItemData)
}
