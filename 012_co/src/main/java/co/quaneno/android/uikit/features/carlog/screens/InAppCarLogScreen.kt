/*
 * Renders a car log as a scrolling list in which entries sit under one sticky header per day.
 * Items are bucketed by their day value. Each bucket then emits a StickyDayHeader, followed by one
 * row per entry that pairs the entry's date text with CarLogItemContent. The click callback is
 * handed down to each CarLogItemContent. A dark-mode preview feeds two sample entries through the
 * screen.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.features.carlog.models.CarLogItemData
import co.quaneno.android.uikit.ui.theme.AppTheme
import co.quaneno.android.uikit.ui.theme.InterDisplay
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.utils.PreviewUtils

@Composable
fun InAppCarLogScreen(
    modifier: Modifier = Modifier,
    items: List<CarLogItemData>,
    onClickItem: ((String) -> Unit)? = {}
) {

    // Group items by day so each day gets a single sticky header
    val groupedItems = items.groupBy { it.day }

    Box {
        LazyColumn(
            modifier = modifier.fillMaxSize()
        ) {
            // groupBy keeps days in the order they first occur and keeps entries in list order
            // within a day, so entries for one day that are not adjacent in items still end up
            // under a single header; an empty list emits no headers or rows.
            groupedItems.forEach { (day, dayItems) ->
                stickyHeader {
                    StickyDayHeader(day)
                }
                // Each row reserves a 50.dp start inset, then splits the remaining width evenly
                // between the date text and the content, since both children use weight(1f).
                items(dayItems) { item ->
                    Row(
                        modifier = Modifier.padding(start = 50.dp),
                    ) {
                        // The date is drawn for every entry, so entries that share a date show it
                        // again on each row.
                        Text(
                            modifier = Modifier
                                .weight(1f)
                                .padding(top = 16.dp),
                            text = item.date,
                            style = TextStyle(
                                fontFamily = InterDisplay,
                                fontWeight = FontWeight.W500,
                                fontSize = 16.sp,
                                lineHeight = 24.sp,
                                letterSpacing = 0.sp,
                                color = AppTheme.colors.primaryWhite
                            )
                        )

                        // onClickItem is passed through unchanged, including when it is null, so
                        // how a click is handled is decided inside CarLogItemContent.
                        CarLogItemContent(
                            modifier = Modifier.weight(1f),
                            item,
                            onClickItem
                        )
                    }
                }
            }
        }
    }
}

@PreviewUtils.DarkModePreviews
@Composable
fun CarLogListPreview() {
    PreviewTheme {
        // Both sample entries have the day Thursday, so the preview groups them into one sticky
        // header above two rows.
        InAppCarLogScreen(
            items = listOf(
                CarLogItemData(
                    id = "1",
                    time = "08:37 PM",
                    timeZone = "IST",
                    day = "Thursday",
                    date = "22/06",
                    energyUsed = "12.05 KWh",
                    distance = "1.15 Kms"
                ),
                CarLogItemData(
                    id = "2",
                    time = "08:37 PM",
                    timeZone = "IST",
                    day = "Thursday",
                    date = "22/06",
                    energyUsed = "14.05 KWh",
                    distance = "1.15 Kms"
                )
            )
        )
    }
}
