/*
 * Stacks a collapsing header above a body and slides both up by one shared offset, which runs from
 * minus the header's measured height to zero. Nested scrolls from the body and drags on the header
 * both go through calculateOffset, which clamps the offset and reports how much it used. Collapse
 * progress is derived from the same two states and passed to the optional callback.
 */
package co.quaneno.android.uikit.features.summary.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

@Composable
fun CollapsingLayout(
	collapsingTop: @Composable BoxScope.() -> Unit,
	bodyContent: @Composable BoxScope.() -> Unit,
	modifier: Modifier = Modifier,
	onCollapseProgressChanged: ((Float) -> Unit)? = null
) {
    val collapsingTopHeight = remember { mutableFloatStateOf(0f) }
    val offset = remember { mutableFloatStateOf(0f) }

    // Progress is the hidden fraction of the header: height 200 with offset -50 gives 0.25. Before
    // the header is measured, its height is 0, so progress is 0.
    val collapseProgress =
        if (collapsingTopHeight.floatValue > 0)
            (-offset.floatValue / collapsingTopHeight.floatValue).coerceIn(0f, 1f)
        else 0f
	
	// Keyed on the value, so the callback runs again only when progress actually changes.
	LaunchedEffect(collapseProgress) {
		onCollapseProgressChanged?.invoke(collapseProgress)
	}

    // Collapses the top while scrolling up before the body scrolls,
    // and expands it again with what the body leaves when scrolling down.
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
                if (available.y < 0) calculateOffset(offset, collapsingTopHeight, available.y)
                else Offset.Zero

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset =
                if (available.y > 0) calculateOffset(offset, collapsingTopHeight, available.y)
                else Offset.Zero
        }
    }

    val toolbarScrollableState = remember {
        // Drags on the header move the offset directly, and the return value tells the scrollable
        // how much of the delta was used.
        ScrollableState { delta ->
            calculateOffset(offset, collapsingTopHeight, delta).y
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(nestedScrollConnection)
    ) {
        Box(
            modifier = Modifier
                .onSizeChanged { size ->
                    collapsingTopHeight.floatValue = size.height.toFloat()
                }
                .offset { IntOffset(0, offset.floatValue.roundToInt()) }
                .scrollable(
                    state = toolbarScrollableState,
                    orientation = Orientation.Vertical
                )
        ) {
            collapsingTop()
        }

        Box(
            modifier = Modifier.offset {
                // The body starts where the visible part of the header ends, so it rises as the
                // header collapses.
                IntOffset(0, (collapsingTopHeight.floatValue + offset.floatValue).roundToInt())
            }
        ) {
            bodyContent()
        }
    }
}

/**
 * Clamps offset plus delta to the range from minus height to zero and returns only the part that
 * was applied. For example, offset -180, height 200 and delta -50 clamp to -200 and return -20,
 * which leaves -30 for the child to scroll.
 */
private fun calculateOffset(
    offset: MutableFloatState,
    collapsingTopHeight: MutableFloatState,
    delta: Float
): Offset {
    val old = offset.floatValue
    val new = (old + delta).coerceIn(-collapsingTopHeight.floatValue, 0f)
    offset.floatValue = new
    return Offset(0f, new - old)
}
