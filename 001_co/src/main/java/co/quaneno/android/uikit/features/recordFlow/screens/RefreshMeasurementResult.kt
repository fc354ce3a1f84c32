/*
 * Reads one motion measurement by its uuid from the SDK's motion lab and passes it to
 * onMeasurementResult, or calls onExit when it cannot be obtained.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import co.quaneno.android.core.getOr
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.getMotionLab
import co.quaneno.android.uikit.di.UiKitServiceLocator
import kotlinx.coroutines.CoroutineScope

private class RefreshMeasurementResult(
    private val uuid: String,
    private val onMeasurementResult: (OSTMotionMeasurement) -> Int,
    private val onExit: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each step is null-safe, so a missing SDK or a null from either getOr call ends the chain
        // with null.
        val result =
            (UiKitServiceLocator.oneStepSdk)?.getMotionLab()?.getOr(null)?.readSingleMotionMeasurement(
                uuid
            )?.getOr(null)
        if (result != null) {
            // The Int returned by onMeasurementResult is discarded.
            onMeasurementResult.invoke(result)
        } else {
            onExit.invoke()
        }
    }
}
