/*
 * Applies one frame of the post-fling decay to the toolbar state, recording whether the list sits
 * at its top and adjusting the scroll offset.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.foundation.lazy.LazyListState

import co.quaneno.android.uikit.features.summery.collapsibleUtils.ToolbarState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren

// Moves the toolbar with each decay frame and stops the animation once it is fully scrolled back.
internal class PostFlingScrollUpdate(
    private val toolbarState: ToolbarState,
    private val listState: LazyListState,
    private val scope: CoroutineScope
): (
    Float, Float,
) -> Unit {
    override operator fun invoke(
        value: Float,
        unused: Float,
    ) {
        toolbarState.scrollTopLimitReached = listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0
        // Subtracts the gap between the decay value and the current visible height. For example,
        // value 150 with height 100 and offset 20 lowers scrollOffset by 30.
        toolbarState.scrollOffset -= value - (toolbarState.height + toolbarState.offset)
        if (toolbarState.scrollOffset == 0f) scope.coroutineContext.cancelChildren()
    }
}
