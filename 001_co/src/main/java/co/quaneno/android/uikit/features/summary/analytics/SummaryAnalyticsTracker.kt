/*
 * Sends summary-screen events through the analytics handler. Each public method names its event
 * and passes the measurement on. track then adds the measurement's activity type and id to any
 * extra properties before calling trackEvent.
 */
package co.quaneno.android.uikit.features.summary.analytics

import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.uikit.external.OSTUIKitAnalyticsHandler

/** Turns what the user does on a measurement's summary into analytics events. */
class SummaryAnalyticsTracker(private val analytics: OSTUIKitAnalyticsHandler) {

    /**
     * The extra pairs are added after the base map, so a property keyed activity or
     * perception_uuid would replace the base value of the same key.
     */
    private fun track(event: String, measurement: OSTMotionMeasurement, vararg properties: Pair<String, Any>) =
        analytics.trackEvent(event, mapOf("activity" to measurement.type.serializedName, "perception_uuid" to measurement.id) + properties)

    fun trackActivitySummaryScreen(measurement: OSTMotionMeasurement, appSection: String) =
        track("activity_summary_screen", measurement, "app_section" to appSection)

    fun trackActivitySummaryTabClicked(measurement: OSTMotionMeasurement, tab: String) =
        track("activity_summary_tab_clicked", measurement, "tab" to tab)

    fun trackDiscardMeasurementClicked(measurement: OSTMotionMeasurement) = track("discard_measurement_clicked", measurement)

    fun trackMeasurementDeleted(measurement: OSTMotionMeasurement) = track("measurement_deleted", measurement)
}
