/*
 * Sends each tracked event two ways: it emits the event on a shared flow for in-process collectors
 * and queues it on the ingest pipeline as a JSON object. Before either step, it adds the consumer
 * app's package name to the event as app_bundle_id.
 */
package co.quaneno.android.core.platform.analytics

import co.quaneno.android.core.OSTEvent
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.CorePreferences
import co.quaneno.kmp.ingest.IngestPipeline
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class AnalyticsServiceImpl(
    val logger: OSTLogHandler,
    private val preferencesManager: CorePreferences,
    private val ingestPipeline: IngestPipeline
) : AnalyticsService, OSTCoreKoinComponent {
    companion object {
        private const val TAG = "OneStepAnalytics"
    }

    override val analyticsEvents: MutableSharedFlow<OSTEvent> = MutableSharedFlow(extraBufferCapacity = 64)

    /**
     * The pipeline is started on construction, so it is running before any trackEvent call.
     */
    init {
        ingestPipeline.start()
    }

    override fun trackEvent(eventName: String, properties: Map<String, Any>) {
        val consumerPackage = preferencesManager.consumerPackageName ?: "unknown"
        // The caller's properties come second in the sum, so a caller-supplied app_bundle_id
        // replaces the added one.
        val enriched = mapOf("app_bundle_id" to consumerPackage) + properties
        // tryEmit never suspends; if a slow collector leaves the 64-slot buffer full, the flow
        // emission is dropped, but the pipeline still gets the event.
        analyticsEvents.tryEmit(OSTEvent(name = eventName, properties = enriched))
        ingestPipeline.enqueueAnalytic(eventName, toJsonObject(enriched))
    }

    private fun toJsonObject(map: Map<String, Any>): JsonObject = buildJsonObject {
        // Every value is turned into a string, so the number 42 becomes the string "42".
        map.forEach { (k, v) -> put(k, JsonPrimitive(v.toString())) }
    }
}
