/*
 * Declares the analytics operations an implementation must supply: event tracking, user and super
 * property updates, and user identification.
 */
package co.quaneno.android.core.external.services

interface AnalyticsHandler {
    fun trackEvent(eventName: String, properties: Map<String, Any>)
    fun setUserProperties(properties: Map<String, Any>)
    fun setSuperProperties(properties: Map<String, Any>)
    fun identifyUser(distinctId: String)
}
