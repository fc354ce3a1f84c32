/*
 * Sends SDK events and user data to Mixpanel and can forward events to an app-supplied
 * OSTAnalytics receiver. One flag gates every Mixpanel call, while the caller chooses forwarding
 * per event. The Mixpanel client is built lazily, on the first call made while sending is allowed.
 */
package co.quaneno.android.core.internal.analytics

import android.content.Context
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalytics
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import com.mixpanel.android.mpmetrics.MixpanelAPI

internal class AnalyticsImpl(context: Context, val logger: OSTLogHandler): OSTAnalyticsHandler, OSTCoreKoinComponent {

    companion object {
        private val TAG = OSTAnalytics::class.java.simpleName ?: "OneStepAnalytics"
    }

    /**
     * Defaults to true, so Mixpanel calls go through until setAllowSendAnalytics(false) is called.
     */
    private var allowSendAnalytics: Boolean = true
    private val mixpanel: MixpanelAPI by lazy {
        val clientToken = "YOUR_MIXPANEL_TOKEN"
        MixpanelAPI.getInstance(context.applicationContext, clientToken, "co.quaneno.android.core",  true)
    }
    /**
     * Stays null until setExternalAnalytics runs; before that, the safe call drops external
     * events.
     */
    private var externalAnalytics: OSTAnalytics? = null

    override fun setAllowSendAnalytics(allow: Boolean) {
        allowSendAnalytics = allow
    }

    override fun setExternalAnalytics(analyticsHandler: OSTAnalytics) {
        externalAnalytics = analyticsHandler
    }

    override fun trackEvent(eventName: String, properties: Map<String, Any>, external: Boolean) {
        if (allowSendAnalytics) {
            mixpanel.trackMap(eventName, properties)
        }

        // Forwarding does not check allowSendAnalytics, so turning Mixpanel off still lets
        // external events through.
        if (external) {
            externalAnalytics?.onEvent(eventName, properties)
        }
    }

    override fun setUserProperties(properties: Map<String, Any>) {
        if (allowSendAnalytics) {
            // Each entry becomes a separate people property, one call per key.
            properties.forEach { (key, property) ->
                mixpanel.people.set(key, property)
            }
        }
    }

    override fun setSuperProperties(properties: Map<String, Any>) {
        if (allowSendAnalytics) {
            mixpanel.registerSuperPropertiesMap(properties)
        }
    }

    override fun identifyUser(distinctId: String) {
        if (allowSendAnalytics) {
            mixpanel.identify(distinctId, true)
            mixpanel.people.set("OneStep SDK", true)
        }
    }
}
