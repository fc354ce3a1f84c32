/*
 * Supplies a press handler that cancels the given scope's child coroutines when a press begins,
 * ignoring the pressed offset.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren

internal fun SummeryItemsPressCancel(scope: CoroutineScope): suspend PressGestureScope.(Offset) -> Unit = {
    SummeryItemsPressCancel(scope, it)
}

// A press stops any animation still running in the scope.
private suspend fun SummeryItemsPressCancel(scope: CoroutineScope, it: Offset) {
    // Only the children are cancelled, so the scope stays active and later launches still run.
    scope.coroutineContext.cancelChildren()
}
