/*
 * Draws one insight as a row inside SummaryItemCard's frame: the item's icon on the left and its
 * text to the right, both aligned to the top. The row is padded by the large gap and has an 8 dp
 * space between icon and text.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.features.summary.models.SummaryScreenItem
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.typography.Margins

/** One insight: its icon beside its text. */
@Composable
fun InsightCard(item: SummaryScreenItem.SimpleInsightItem, modifier: Modifier = Modifier) {
    SummaryItemCard(modifier) {
        Row(
            modifier = Modifier.padding(Margins.gapL),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // An icon with no size of its own is drawn at 24 dp. With no tint colour it uses
            // Color.Unspecified, so the drawable keeps its own colours.
            Icon(
                painter = painterResource(item.icon.icon),
                contentDescription = null,
                modifier = Modifier.size(item.icon.iconSize ?: 24.dp),
                tint = item.icon.tintColor ?: Color.Unspecified,
            )
            Spacer(Modifier.width(8.dp))
            // Only the text's size and weight are passed on; its alignment and colour are not used
            // here, and the line height is fixed at 28 sp.
            OSText(text = item.text.text, fontSize = item.text.fontSize, lineHeight = 28.sp, fontWeight = item.text.fontWeight)
        }
    }
}
