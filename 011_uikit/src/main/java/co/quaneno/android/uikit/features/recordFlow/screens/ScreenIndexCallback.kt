/*
 * Writes each received index into the shared MutableIntState, so Compose code that reads intValue
 * recomposes with it.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import androidx.compose.runtime.MutableIntState

internal class ScreenIndexCallback(private val currentScreenIndex: MutableIntState): (Int) -> Unit {

    override fun invoke(index: Int) {
        currentScreenIndex.intValue = index
    }
}
