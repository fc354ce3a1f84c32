/*
 * Immutable snapshot of a manual report's selected value and submission progress.
 */
package co.quaneno.android.uikit.features.summary.presentation

data class StsManualReportState(
    val selectedValue: Int? = null,
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val failureType: StsFailureType? = null
) {
    /**
     * Derived from failureType, so the two can never disagree.
     */
    val failed: Boolean
        get() = failureType != null
}
