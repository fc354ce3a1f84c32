package co.quaneno.android.uikit.external

/** The host app's analytics handler, set with [co.quaneno.android.uikit.OSTAnalytics.setAnalyticsHandler]. */
interface OSTUIKitAnalytics {
    fun trackEvent(eventName: String, properties: Map<String, Any>)
}
