package co.quaneno.android.core.external.services

/**
 * The SDK's own analytics sink: tracks events and forwards them to the host's [OSTAnalytics].
 */
interface OSTAnalyticsHandler {
    fun setExternalAnalytics(analyticsHandler: OSTAnalytics)
    fun trackEvent(eventName: String, properties: Map<String, Any>)
    fun trackEvent(eventName: String, properties: Map<String, Any>, external: Boolean)
    fun setAllowSendAnalytics(allow: Boolean)
}
