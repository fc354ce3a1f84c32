/*
 * Values parsed from the activity's result; null when missing or cancelled.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

data class OSTRecordingFlowResult(
    val measurementId: String?,
    val summaryUrl: String?
)
