/*
 * Kinds of failure; any non-null one marks StsManualReportState as failed.
 */
package co.quaneno.android.uikit.features.summary.presentation

enum class StsFailureType {
    Network,
    Server
}
