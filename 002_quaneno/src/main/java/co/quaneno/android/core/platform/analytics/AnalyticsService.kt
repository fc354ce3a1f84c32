package co.quaneno.android.core.platform.analytics

import co.quaneno.android.core.OSTEvent
import kotlinx.coroutines.flow.SharedFlow

/** SDK analytics: events go to the public `events` stream and to the ingest pipeline. */
interface AnalyticsService {
    val analyticsEvents: SharedFlow<OSTEvent>

    fun trackEvent(eventName: String, properties: Map<String, Any> = emptyMap())
}
