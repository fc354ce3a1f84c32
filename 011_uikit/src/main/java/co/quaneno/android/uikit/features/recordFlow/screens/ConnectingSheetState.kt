/*
 * Supplies a fresh Compose Boolean state, false at start, on every call, so callers must keep the
 * returned instance.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ConnectingSheetState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
