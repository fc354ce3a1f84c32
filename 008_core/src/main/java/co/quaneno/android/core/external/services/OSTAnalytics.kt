package co.quaneno.android.core.external.services

/**
 * Host app's receiver of the SDK's analytics events (set with OneStep.Builder.setAnalyticsService).
 */
interface OSTAnalytics {
    fun onEvent(eventName: String, properties: Map<String, Any>)
}
