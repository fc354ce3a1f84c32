/*
 * Acts as a press handler: when a press begins, it cancels every coroutine running as a child of
 * the given scope.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren

internal class PressCancelHandler(
    private val scope: CoroutineScope,
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(pressScope: PressGestureScope, offset: Offset) {
        // Only the children are cancelled, so the scope's own Job stays active and can launch new
        // work later.
        scope.coroutineContext.cancelChildren()
    }
}
