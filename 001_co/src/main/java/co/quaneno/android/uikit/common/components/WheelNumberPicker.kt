/*
 * Draws a three-row column of integers that snaps so one row rests in the middle slot, and reports
 * that row's value as the selection. The LazyColumn has one row of padding above and below, so its
 * first visible item is the centered row. A LaunchedEffect watches the scroll state and reports
 * the first visible value once scrolling stops on an exact row. A tap reports its value at once
 * and animates that row to the center. The caller owns the selection: the picker only calls
 * onSelectedChange and highlights whatever selected value it is passed back.
 */
package co.quaneno.android.uikit.common.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import kotlinx.coroutines.launch

/**
 * Used for the list height, its padding and each row, so the three stay in step and the centered
 * row lines up with the middle slot.
 */
private val ROW_HEIGHT = 48.dp

/**
 * A wheel of the numbers in [range], three rows tall. The row that settles in the middle, or a tapped row, becomes the
 * selection; with [selected] null the wheel starts at the first number and nothing is selected until the user picks.
 */
@Composable
fun WheelNumberPicker(
    selected: Int?,
    onSelectedChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    range: IntRange = 0..40,
) {
    val palette = LocalPalette.current
    val values = range.toList()
    // The selected value's index becomes the first visible item, which the top padding places in
    // the middle row. For example, range 0..40 with selected 12 starts at index 12. A value
    // outside the range gives indexOf -1, which is raised to 0.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selected?.let { values.indexOf(it).coerceAtLeast(0) } ?: 0)
    val scope = rememberCoroutineScope()
    // The collector below is launched once per listState, so it reads the latest selected through
    // this holder instead of the value captured when it started.
    val currentSelected by rememberUpdatedState(selected)
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }.collect { scrolling ->
            if (!scrolling && listState.firstVisibleItemScrollOffset == 0 && (listState.firstVisibleItemIndex != 0 || currentSelected != null)) {
                // getOrNull gives null for an index past the list, and then nothing is reported.
                values.getOrNull(listState.firstVisibleItemIndex)?.let(onSelectedChange)
            }
        }
    }
    // Three rows tall with one row of padding at each end, so even the first and last values can
    // reach the middle slot.
    LazyColumn(
        modifier = modifier.fillMaxWidth().height(ROW_HEIGHT * 3),
        state = listState,
        contentPadding = PaddingValues(vertical = ROW_HEIGHT),
        flingBehavior = rememberSnapFlingBehavior(listState),
    ) {
        items(values.size) { index ->
            val value = values[index]
            Box(
                modifier = Modifier.fillMaxWidth().height(ROW_HEIGHT).clickable {
                    onSelectedChange(value)
                    scope.launch { listState.animateScrollToItem(index) }
                },
                contentAlignment = Alignment.Center,
            ) {
                // Highlighting compares against the selected parameter, not the scroll position.
                // While the wheel scrolls, the centered row stays plain until the caller passes
                // the new value back.
                OSText(
                    text = value.toString(),
                    fontSize = if (value == selected) 28.sp else 20.sp,
                    fontWeight = if (value == selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (value == selected) palette.primary.p3 else palette.neutral.p1,
                )
            }
        }
    }
}
