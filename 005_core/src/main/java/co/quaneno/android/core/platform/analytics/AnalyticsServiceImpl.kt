/*
 * Turns each analytics call into an OSTEvent and pushes it onto the shared SdkStateHolder event
 * stream without suspending.
 */
package co.quaneno.android.core.platform.analytics

import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.platform.SdkStateHolder

class AnalyticsServiceImpl(
    val logger: OSTLogHandler,
) : AnalyticsService, OSTCoreKoinComponent {

    override fun trackEvent(eventName: String, properties: Map<String, Any>) {
        val event = OSTEvent(eventName, properties)
        // The Boolean from tryEmit is ignored, so the caller never learns whether the event was
        // accepted.
        SdkStateHolder.mutableEvents.tryEmit(event)
    }

    companion object {
        private const val TAG = "OneStepAnalytics"
    }
}
