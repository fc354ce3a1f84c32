/*
 * Pushes one hallway length, keyed per test type, to the SDK's custom metadata. With no SDK
 * instance nothing is sent, and failures are only logged.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

import co.quaneno.android.uikit.di.UiKitServiceLocator

internal class HallwayLengthSaver(
    private val key: String,
    private val meters: Float
) {
    suspend fun save() {
        try {
            UiKitServiceLocator.oneStepSdk?.updateCustomMetadata(mapOf(key to meters)) ?: return
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the launching coroutine still stops.
            throw e
        } catch (e: Exception) {
            Log.w(MotionRecorderViewModel.TAG, "Failed to persist hallway length: ${e.message}")
        }
    }
}
