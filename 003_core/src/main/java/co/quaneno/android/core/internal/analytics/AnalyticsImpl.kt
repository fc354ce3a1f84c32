package co.quaneno.android.core.internal.analytics

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.services.OSTAnalytics
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent

internal class AnalyticsImpl(
    val logger: OSTLogHandler
) : OSTAnalyticsHandler, OSTCoreKoinComponent {

    /**
     * Null until setExternalAnalytics is called, and each later call replaces the previous
     * handler.
     */
    private var externalAnalytics: OSTAnalytics? = null

    override fun setExternalAnalytics(analyticsHandler: OSTAnalytics) {
        this.externalAnalytics = analyticsHandler
    }

    /**
     * Events tracked before a handler is set are dropped, not queued.
     */
    override fun trackEvent(eventName: String, properties: Map<String, Any>) {
        externalAnalytics?.onEvent(eventName, properties)
    }

    companion object {
        private val TAG = (OSTAnalytics::class.java.simpleName
            ?: "OneStepAnalytics")
    }

}
