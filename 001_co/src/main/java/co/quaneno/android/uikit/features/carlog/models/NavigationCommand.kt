/*
 * Lists the one-shot navigation requests the care log view model sends for its screen to carry
 * out.
 */
package co.quaneno.android.uikit.features.carlog.models

import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration

sealed interface NavigationCommand {
    /**
     * The configuration may be null and is passed on unchanged.
     */
    data class ToRecordingFlow(val recordingConfiguration: OSTRecordingConfiguration?) : NavigationCommand
    data object ToPermissionFlow : NavigationCommand
    data class ToSummary(val motionMeasurementId: String) : NavigationCommand
}
