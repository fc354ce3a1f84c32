package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

import co.quaneno.android.uikit.di.UiKitServiceLocator

internal class ShortHallwayWarningSaver(
    private val key: String,
    private val value: Boolean
) {
    suspend fun save() {
        try {
            // Without an SDK instance the save is skipped; failures are only logged, never
            // rethrown. Cancellation still propagates to the caller.
            UiKitServiceLocator.oneStepSdk?.updateCustomMetadata(mapOf(key to value)) ?: return
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(MotionRecorderViewModel.TAG, "Failed to persist short-hallway suppression: ${e.message}")
        }
    }
}
