/*
 * Sends analytics events to Mixpanel and to an optional OSTAnalytics handler registered through
 * setExternalAnalytics. A flag gates only the Mixpanel path. The three-argument trackEvent also
 * forwards to the handler when external is true, while the two-argument one only forwards. Until a
 * handler is registered, forwarding does nothing.
 */
package co.quaneno.android.core.internal.analytics

import android.content.Context
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalytics
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import com.mixpanel.android.mpmetrics.MixpanelAPI

internal class AnalyticsImpl(
    context: Context,
    val logger: OSTLogHandler
) : OSTAnalyticsHandler, OSTCoreKoinComponent {

    private var externalAnalytics: OSTAnalytics? = null

    /**
     * Starts true, so Mixpanel receives events until setAllowSendAnalytics(false) is called.
     */
    private var allowSendAnalytics: Boolean = true

    override fun setAllowSendAnalytics(allow: Boolean) {
        allowSendAnalytics = allow
    }

    /**
     * Built on first access, and only a permitted three-argument trackEvent makes that access.
     */
    private val mixpanel: MixpanelAPI by lazy {
        val clientToken = "YOUR_MIXPANEL_TOKEN"
        MixpanelAPI.getInstance(context.applicationContext, clientToken, "co.quaneno.android.core",  true)
    }

    override fun trackEvent(eventName: String, properties: Map<String, Any>, external: Boolean) {
        if (allowSendAnalytics) {
            mixpanel.trackMap(eventName, properties)
        }

        if (external) {
            externalAnalytics?.onEvent(eventName, properties)
        }
    }

    override fun setExternalAnalytics(analyticsHandler: OSTAnalytics) {
        this.externalAnalytics = analyticsHandler
    }

    /**
     * Ignores allowSendAnalytics, because it never reaches Mixpanel.
     */
    override fun trackEvent(eventName: String, properties: Map<String, Any>) {
        externalAnalytics?.onEvent(eventName, properties)
    }

    companion object {
        private val TAG = (OSTAnalytics::class.java.simpleName
            ?: "OneStepAnalytics")
    }

}
