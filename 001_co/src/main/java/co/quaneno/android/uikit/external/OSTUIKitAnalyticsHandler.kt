package co.quaneno.android.uikit.external

/** Receives the UI kit's analytics events. */
interface OSTUIKitAnalyticsHandler {
    fun trackEvent(eventName: String, properties: Map<String, Any>)
}
