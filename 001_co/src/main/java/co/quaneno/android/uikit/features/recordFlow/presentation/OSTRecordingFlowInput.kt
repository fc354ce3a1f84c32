/*
 * Launch parameters for OSTRecordingFlowContract; a null configuration leaves the permission
 * explanation screen on.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import co.quaneno.android.uikit.features.recordFlow.configurations.OSTRecordingConfiguration

data class OSTRecordingFlowInput(
    val configuration: OSTRecordingConfiguration?,
    val customMetadata: Map<String, Any>? = null
)
