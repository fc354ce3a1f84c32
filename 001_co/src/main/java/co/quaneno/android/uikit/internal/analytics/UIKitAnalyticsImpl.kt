/*
 * Tracks an event by adding the consumer package name, or "unknown" when none is stored, as
 * "app_bundle_id", then sends it to both the shared event flow and OSTAnalytics.
 */
package co.quaneno.android.uikit.internal.analytics

import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.android.uikit.OSTAnalytics
import co.quaneno.android.uikit.external.OSTUIKitAnalyticsHandler
import kotlinx.coroutines.flow.MutableSharedFlow

class UIKitAnalyticsImpl(
    private val eventFlow: MutableSharedFlow<OSTEvent>,
    private val preferencesManager: CorePreferences
) : OSTUIKitAnalyticsHandler {

    override fun trackEvent(eventName: String, properties: Map<String, Any>) {
        val packageName = preferencesManager.consumerPackageName ?: "unknown"

        // The right-hand map wins on duplicate keys, so a caller-supplied "app_bundle_id" replaces
        // the stored package name.
        val enrichedProperties = mapOf("app_bundle_id" to packageName) + properties

        // tryEmit never suspends; if the flow cannot accept the event without suspending, it is
        // dropped here, but OSTAnalytics still receives it.
        eventFlow.tryEmit(OSTEvent(eventName, enrichedProperties))
        OSTAnalytics.trackEvent(eventName, enrichedProperties)
    }
}
