/*
 * Holds one process-wide analytics handler and forwards events to it; setting a new handler
 * replaces the previous one.
 */
package co.quaneno.android.uikit

import co.quaneno.android.uikit.external.OSTUIKitAnalytics

public object OSTAnalytics {
    private var analytics: OSTUIKitAnalytics? = null

    /**
     * Handler to track analytics to an external source
     */
    public fun setAnalyticsHandler(analyticsHandler: OSTUIKitAnalytics) {
        analytics = analyticsHandler
    }

    public fun trackEvent(eventName: String, properties: Map<String, Any> = mapOf()) {
        // Before any handler is set, events are dropped.
        analytics?.trackEvent(eventName, properties)
    }
}
