/*
 * Forwards analytics calls into a caller-supplied shared flow, wrapping each name and property map
 * in an OSTEvent for whatever collects that flow.
 */
package co.quaneno.android.uikit.internal.analytics

import co.quaneno.android.core.OSTEvent
import co.quaneno.android.uikit.external.OSTUIKitAnalyticsHandler
import kotlinx.coroutines.flow.MutableSharedFlow

internal class UIKitAnalyticsImpl(
    private val eventFlow: MutableSharedFlow<OSTEvent>
) : OSTUIKitAnalyticsHandler {

    /**
     * tryEmit never suspends and its result is ignored, so an event the flow cannot take without
     * suspending is lost.
     */
    override fun trackEvent(eventName: String, properties: Map<String, Any?>) {
        eventFlow.tryEmit(
            OSTEvent(
                eventName = eventName,
                properties = properties
            )
        )
    }
}
