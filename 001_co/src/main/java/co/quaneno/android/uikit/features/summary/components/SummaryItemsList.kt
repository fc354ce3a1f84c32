/*
 * Renders a scrolling summary list from SummaryScreenItem entries and picks a composable for each
 * entry by its concrete subtype. CategoryTitle draws the heading rows. onTugInfoClick is passed
 * unchanged to the Tug summary rows.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.features.summary.models.SummaryScreenItem
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * listState defaults to a remembered state, so a caller passes its own only to read or control
 * scrolling from outside.
 */
@Composable
fun SummaryItemsList(
    summaryItems: List<SummaryScreenItem>,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    onTugInfoClick: (@Composable () -> Unit) -> Unit,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // The background is chained after the caller's modifier, so padding the caller adds sits
    // outside the coloured area, while contentPadding insets rows inside the scroll area.
    LazyColumn(
        modifier = modifier.background(LocalPalette.current.neutral.m3),
        state = listState,
        contentPadding = contentPadding
    ) {
        // Subtypes not listed here reach the else branch and draw nothing.
        items(summaryItems) { item ->
            when (item) {
                is SummaryScreenItem.TrendItem -> InsightCard(item)
                is SummaryScreenItem.FallRiskItem -> InsightCard(item)
                is SummaryScreenItem.EducationalItem -> InsightCard(item)
                is SummaryScreenItem.InfoItem -> InsightCard(item)
                is SummaryScreenItem.ParameterItem -> ParameterItem(item)
                is SummaryScreenItem.GaitLabItem -> GaitLabCard(gaitLabItems = item)
                is SummaryScreenItem.GaitLabCategoryItem -> CategoryTitle(item)
                is SummaryScreenItem.TugSummaryComponentItem -> TugSummaryComponent(
                    modifier = Modifier,
                    tugComponentData = item.tugComponentData,
                    onInfoClick = onTugInfoClick
                )
                else -> Unit
            }
        }
    }
}

@Composable
private fun CategoryTitle(
    summaryItem: SummaryScreenItem.GaitLabCategoryItem,
) {
    // Size and weight come from the item's text, but line height is fixed at 28.sp; padding is
    // gapL at the sides and top only.
    OSText(
        Modifier.padding(horizontal = Margins.gapL).padding(top = Margins.gapL),
        text = summaryItem.text.text,
        fontSize = summaryItem.text.textSize,
        lineHeight = 28.sp,
        fontWeight = summaryItem.text.fontWeight,
    )
}
