/*
 * Draws a tappable card that shows an optional icon and a line of text from a SelectionItemData,
 * and passes that same data back to onItemSelected when tapped. The caller owns the selection
 * state: the card keeps none and only draws a brand-colored border while selected is true. A
 * preview renders the card for each value that SelectionItemDataProvider supplies.
 */
package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.OneStepUiKitColors
import co.quaneno.android.uikit.features.recordFlow.SelectionItemDataProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.SelectionItemData
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.gray400

@Composable
fun WalkFlowSelectionItem(
    modifier: Modifier = Modifier,
    selectionItemData: SelectionItemData,
    selected: Boolean = false,
    onItemSelected: (SelectionItemData) -> Unit = {},
) {
    // Animates toward 4 when selected and toward 0 otherwise, so a newly selected card's border
    // grows from 0dp to 4dp instead of appearing at full width.
    val borderWidth by animateFloatAsState(if (selected) 4f else 0f, label = "")
    // The caller's modifier is chained after the fixed 12dp padding, so its size rules apply
    // inside that padding: a height of 120dp gives a card of 120dp plus 2 × 12dp, or 144dp in all.
    var cardModifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .padding(12.dp)
        .then(modifier)

    // With no selection the border is null rather than zero-width, so it disappears at once and
    // the shrinking animated width is never drawn.
    val border = if (selected) BorderStroke(
        borderWidth.dp,
        OneStepUiKitColors.colorScheme.brandColor
    ) else null

    // The colors are passed by position as container and content colors: gray400 or white behind
    // the content, and the theme's onSurface for content drawn on top.
    Card(
        onClick = { onItemSelected(selectionItemData) },
        modifier = cardModifier,
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            if (isSystemInDarkTheme()) gray400
            else Color.White,
            MaterialTheme.colorScheme.onSurface
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 4.dp,
            pressedElevation = 12.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp,
            draggedElevation = 0.dp
        ),
        border = border
    ) {
        Row(
            modifier = Modifier
                .padding(vertical = 16.dp)
                .padding(horizontal = 8.dp)
                .fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            val icon = selectionItemData.icon
            // With no icon, nothing is drawn here, but the spacer below still indents the text by
            // 16dp.
            if (icon != null) {
                // When iconSize is null the icon falls back to 70dp square.
                Icon(
                    painter = painterResource(id = icon.icon),
                    contentDescription = null,
                    tint = OneStepUiKitColors.colorScheme.iconsColor,
                    modifier = Modifier
                        .size(icon.iconSize ?: 70.dp)
                        .align(Alignment.CenterVertically)
                )
            }
            Spacer(modifier = Modifier.width(16.dp))
            OSText(
                text = selectionItemData.text.text,
                modifier = Modifier.run { align(Alignment.CenterVertically) },
                fontSize = selectionItemData.text.textSize,
                fontWeight = selectionItemData.text.fontWeight
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewSelectionItem(
    @PreviewParameter(SelectionItemDataProvider::class) selectionItem: SelectionItemData
) {
    // The selected parameter keeps its default of false, so the preview never shows the border.
    WalkFlowSelectionItem(
        modifier = Modifier.height(120.dp),
        selectionItemData = selectionItem
    )
}
