/*
 * Holds the sit-to-stand self-report screen's state in a StateFlow and sends the counted
 * repetitions through whichever Motion Lab is available. submit marks the state as submitting
 * before it launches the call. The result then sets submitted, or a network or server failure
 * type.
 */
package co.quaneno.android.uikit.features.summary.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.motionLab.OSTMotionLab
import co.quaneno.android.core.motionLab.getMotionLab
import co.quaneno.android.uikit.di.UiKitServiceLocator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Sends the sit-to-stand repetitions a user counted for a measurement as its self-report. */
class StsManualReportViewModel : ViewModel() {
    private val _state = MutableStateFlow(StsManualReportState())
    val state: StateFlow<StsManualReportState> = _state

    /**
     * Resolved on each read: the active scope's Motion Lab first, else the SDK's when its result
     * is a success, otherwise null.
     */
    private val motionLab: OSTMotionLab?
        get() = UiKitServiceLocator.activeScope?.getMotionLab()
            ?: (UiKitServiceLocator.oneStepSdk?.getMotionLab() as? OSTResult.Success)?.data

    fun submit(uuid: String, repetitions: Int) {
        // A second submit while one is in flight is dropped, so a double tap sends a single
        // report.
        if (_state.value.submitting) return
        _state.value = _state.value.copy(selectedValue = repetitions, submitting = true, failureType = null)
        viewModelScope.launch {
            val result = motionLab?.selfReportMotionMeasurement(uuid, stsRepetitions = repetitions)
            // Only an error of type NetworkError maps to Network; every other error maps to
            // Server. Each branch also clears submitting.
            _state.value = when (result) {
                is OSTResult.Success -> _state.value.copy(submitting = false, submitted = true)
                is OSTResult.Error -> _state.value.copy(
                    submitting = false,
                    failureType = if (result.cause.type == OSTError.Type.NetworkError) StsFailureType.Network else StsFailureType.Server,
                )
                // With no Motion Lab the safe call is skipped and the result is null, which is
                // reported as a server failure.
                null -> _state.value.copy(submitting = false, failureType = StsFailureType.Server)
            }
        }
    }
}
