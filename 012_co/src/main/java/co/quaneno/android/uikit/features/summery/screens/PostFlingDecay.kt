/*
 * Carries a leftover fling into the collapsible toolbar. The decay starts from the toolbar's
 * current visible height and the fling's vertical speed. Each frame goes to PostFlingScrollUpdate,
 * which moves the toolbar and may cancel the run.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.animation.core.FloatExponentialDecaySpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Velocity

import co.quaneno.android.uikit.features.summery.collapsibleUtils.ToolbarState

import kotlinx.coroutines.CoroutineScope

// Continues the remaining fling velocity as a decay animation of the toolbar height.
internal class PostFlingDecay(
    private val toolbarState: ToolbarState,
    private val available: Velocity,
    private val listState: LazyListState,
    private val scope: CoroutineScope
): suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        // animateDecay suspends until the decay settles or the coroutine is cancelled.
        animateDecay(
            initialValue = toolbarState.height + toolbarState.offset,
            initialVelocity = available.y,
            animationSpec = FloatExponentialDecaySpec(),
            block = PostFlingScrollUpdate(toolbarState, listState, scope)
        )
    }
}
