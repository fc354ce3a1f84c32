package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.uikit.features.carlog.models.CarLogItemData
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.utils.PreviewUtils

/**
 * Full-screen Car Log list.
 *
 * Shows the car log entries grouped by day, with a vertical scroll and sticky day headers.
 * When [selectedType] is set, only entries of that type are shown.
 *
 * @param items          All car log entries.
 * @param listState      [LazyListState] to drive the scroll position externally.
 * @param selectedType   Activity type to filter by, or null to show all entries.
 * @param onTypeSelected Called when the user selects an activity type filter.
 * @param onClickItem    Called when the user taps a log row.
 */
@Composable
fun InAppCarLogScreen(
    modifier: Modifier = Modifier,
    items: List<CarLogItemData>,
    listState: LazyListState = rememberLazyListState(),
    selectedType: OSTActivityType? = null,
    onTypeSelected: (OSTActivityType?) -> Unit = {},
    onClickItem: (String) -> Unit = {},
) {
    val availableTypes = remember(items) {
        items.map { it.type }.distinct()
    }
    // This is recomputed only when items or selectedType change. A null type returns the list
    // unfiltered.
    val filteredItems = remember(items, selectedType) {
        if (selectedType == null) items
        else items.filter { it.type == selectedType }
    }
    // groupBy keeps the order in which each day first appears, so headers follow the input order
    // and are not sorted here. Entries of one day that are not adjacent still end up under a
    // single header.
    val groupedItems = filteredItems.groupBy { it.day }

    Box(contentAlignment = Alignment.TopStart) {
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            state = listState,
        ) {
            // Each day emits one sticky header followed by its rows. An empty or fully
            // filtered-out list emits nothing.
            groupedItems.forEach { (day, dayItems) ->
                stickyHeader {
                    DayHeaderContent(day = day)
                }
                // Each row receives its whole day list plus a position within that day.
                items(dayItems) { item ->
                    CarLogItemContent(
                        items = dayItems,
                        index = dayItems.indexOf(item),
                        onClick = { id -> onClickItem(id) },
                    )
                }
            }
        }
    }
}

// ——————————————————————————————————————————————————
// Previews
// ——————————————————————————————————————————————————

@PreviewUtils.DarkModePreviews
@Composable
fun CarLogListPreview() {
    PreviewTheme {
    }
}
