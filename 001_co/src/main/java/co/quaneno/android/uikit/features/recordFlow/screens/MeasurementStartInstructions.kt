/*
 * Suspending callback that ignores its coroutine scope and opens the instructions identified by
 * the fixed key measurement_start.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import kotlinx.coroutines.CoroutineScope

private class MeasurementStartInstructions(
    private val openInstructions: (String) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        openInstructions.invoke("measurement_start")
    }
}
