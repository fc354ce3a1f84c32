/*
 * Records log and analytic events through an event dispatcher and ships stored ones through an
 * uploader, with both working over the same DAO. Each public method forwards straight to one of
 * the two: enqueue calls go to the dispatcher, and upload cycles and clearing go to the uploader.
 * The secondary constructor fills in defaults and the system clock, and takes the DAO out of
 * Room-backed storage.
 */
package co.quaneno.kmp.ingest

import kotlin.Result
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

/**
 * High-level facade for the ingest pipeline. Composes [EventDispatcher]
 * (write path) and [EventsUploader] (upload path) over a shared DAO.
 *
 * Lifecycle:
 *   1. Construct with storage + transport + logger + environment.
 *   2. Call [start] once.
 *   3. Call [enqueueLog]/[enqueueAnalytic] to record events.
 *   4. Call [runUploadCycle] to ship pending events through the supplied [IngestTransport].
 */
class IngestPipeline(
    dao: IngestEventDao,
    transport: IngestTransport,
    logger: IngestLogger,
    environment: IngestEnvironment,
    scope: CoroutineScope,
    config: () -> IngestConfig,
    uploadGate: () -> Boolean,
    troubleshootingMode: () -> Boolean,
    onFlushThresholdReached: () -> Unit,
    clock: Clock,
) {
    /**
     * Only a RoomIngestStorage can be passed here; any other IngestStorage implementation makes
     * the cast throw ClassCastException.
     */
    constructor(
        storage: IngestStorage,
        transport: IngestTransport,
        logger: IngestLogger,
        environment: IngestEnvironment,
        scope: CoroutineScope,
        config: () -> IngestConfig = { IngestConfig.DEFAULT },
        uploadGate: () -> Boolean = { true },
        troubleshootingMode: () -> Boolean = { false },
        onFlushThresholdReached: () -> Unit = {},
    ) : this(
        (storage as RoomIngestStorage).dao,
        transport,
        logger,
        environment,
        scope,
        config,
        uploadGate,
        troubleshootingMode,
        onFlushThresholdReached,
        Clock.System,
    )

    /**
     * The config provider is invoked once here, so the dispatcher keeps the config from
     * construction time, while the uploader below receives the provider itself.
     */
    private val dispatcher = EventDispatcher(
        dao = dao,
        enricher = EventEnricher(environment, clock),
        scope = scope,
        onFlushThresholdReached = onFlushThresholdReached,
        config = config(),
    )

    private val uploader = EventsUploader(
        dao = dao,
        transport = transport,
        logger = logger,
        config = config,
        uploadGate = uploadGate,
        troubleshootingMode = troubleshootingMode,
        clock = clock,
    )

    fun start() {
        dispatcher.start()
    }

    fun enqueueLog(
        level: IngestLogLevel,
        tag: String,
        message: String,
        eventName: String,
        throwable: Throwable? = null,
        extras: Map<String, Any?>? = null,
    ) {
        dispatcher.enqueueLog(level, tag, message, throwable, extras, eventName)
    }

    fun enqueueAnalytic(eventName: String, props: JsonObject?) {
        dispatcher.enqueueAnalytic(eventName, props)
    }

    /**
     * The override, null by default, is passed unchanged to the uploader, which returns the
     * cycle's stats inside a Result.
     */
    suspend fun runUploadCycle(troubleshootingOverride: Boolean? = null): Result<IngestUploadStats> {
        return uploader.runCycle(troubleshootingOverride)
    }

    suspend fun clear() = uploader.clear()

    /**
     * The two tags match the names of the dispatcher and uploader classes.
     */
    companion object {
        /** Log tags used internally by this module. */
        val INTERNAL_LOG_TAGS: Set<String> = setOf("EventDispatcher", "EventsUploader")
    }
}
