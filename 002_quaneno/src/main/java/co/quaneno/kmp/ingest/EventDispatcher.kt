package co.quaneno.kmp.ingest

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlin.time.TimeSource
import kotlinx.serialization.json.JsonObject

/**
 * Buffers events in two separate channels and drains them in batches into [IngestEventDao].
 *
 * - Logs go to `logChannel`, analytics go to `analyticChannel`.
 * - A single drain loop receives from whichever channel has an event ready.
 */
class EventDispatcher(
    private val dao: IngestEventDao,
    private val enricher: EventEnricher,
    private val scope: CoroutineScope,
    private val onFlushThresholdReached: () -> Unit,
    config: IngestConfig,
) {
    private val enabled = config.enabled
    private val batchMaxSize = config.batchMaxSize
    private val batchIdleMs = config.batchIdleMs
    private val eventsPerFlush = config.eventsPerFlush

    private val logChannel = Channel<IngestEventEntity>(
        capacity = config.channelCapacity,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Eight times the log capacity, e.g. 100 gives 800; trySend fails instead of suspending when
     * full.
     */
    private val analyticChannel = Channel<IngestEventEntity>(
        capacity = config.channelCapacity * 8,
        onBufferOverflow = BufferOverflow.SUSPEND,
    )

    private val droppedLogs = AtomicCounter()
    private val droppedAnalytics = AtomicCounter()
    private val started = AtomicFlag(false)
    private var sinceLastFlush = 0

    fun start() {
        if (!enabled) return
        // Only the first start call launches a loop; batch and sinceLastFlush assume one consumer.
        if (!started.compareAndSet(false, true)) return
        scope.launch { drainLoop() }
    }

    // ---- enqueue (non-blocking) ----

    /**
     * Enqueue a log event. Never suspends: on overflow the oldest entry is dropped.
     * No-op when ingest is disabled.
     */
    fun enqueueLog(
        level: IngestLogLevel,
        tag: String,
        message: String,
        throwable: Throwable?,
        extras: Map<String, Any?>?,
        eventName: String,
    ) {
        if (!enabled) return

        val result = logChannel.trySend(
            enricher.buildLogEvent(level, tag, message, throwable, extras, eventName),
        )

        if (result.isFailure) {
            val n = droppedLogs.incrementAndGet()
            // Warns on the 1st, 101st, 201st… drop to avoid flooding the log.
            if (n % 100 == 1L) {
                platformLog(IngestLogLevel.WARNING, TAG, "Dropped log enqueue (count=$n)")
            }
        }
    }

    /**
     * Enqueue an analytic event. Never suspends: if the buffer is full the event is dropped
     * and a warning is logged. No-op when ingest is disabled.
     *
     * @param eventName is normalized first; names that cannot be normalized are rejected
     *   with a warning and not enqueued.
     */
    fun enqueueAnalytic(eventName: String, props: JsonObject?) {
        if (!enabled) return

        val ingestName = IngestEventNames.normalize(eventName)
        if (ingestName == null) {
            platformLog(
                IngestLogLevel.WARNING,
                TAG,
                "Dropping analytic with unusable event_name: '$eventName'",
            )
            return
        }

        val result = analyticChannel.trySend(enricher.buildAnalyticEvent(ingestName, props))
        if (result.isFailure) {
            val n = droppedAnalytics.incrementAndGet()
            platformLog(IngestLogLevel.WARNING, TAG, "Dropped analytic '$eventName' (totalDropped=$n)")
        }
    }

    // ---- coroutine drain loop ----

    /** Receives from both channels, fills a batch until it is full or idle, then inserts it. */
    private suspend fun drainLoop() {
        val batch = ArrayList<IngestEventEntity>(batchMaxSize)

        while (scope.isActive) {
            // Suspend until the first event of the batch arrives
            batch += receiveNext()

            // The timeout covers the whole fill window: a batch is inserted at most batchIdleMs
            // after its first event, or sooner once batchMaxSize is reached.
            val windowStart = TimeSource.Monotonic.markNow()
            while (batch.size < batchMaxSize) {
                val remaining = batchIdleMs - windowStart.elapsedNow().inWholeMilliseconds
                if (remaining <= 0) break
                val next = select<IngestEventEntity?> {
                    logChannel.onReceive { it }
                    analyticChannel.onReceive { it }
                    onTimeout(remaining) { null }
                } ?: break
                batch += next
            }

            try {
                // A copy is passed so the later clear cannot change what the DAO received.
                dao.insertEvents(batch.toList())

                sinceLastFlush += batch.size
                // Example: eventsPerFlush 500 and batches of 200 fire the callback after the third
                // batch (600); the counter resets to 0 and the extra 100 are not carried over.
                if (sinceLastFlush >= eventsPerFlush) {
                    sinceLastFlush = 0
                    try {
                        onFlushThresholdReached()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        platformLog(
                            IngestLogLevel.WARNING,
                            TAG,
                            "onFlushThresholdReached failed: ${e.message}",
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so scope cancellation ends the loop instead of being logged as a failed
                // insert.
                throw e
            } catch (e: Exception) {
                platformLog(
                    IngestLogLevel.ERROR,
                    TAG,
                    "Batch insert failed (size=${batch.size}): ${e.message}",
                    e,
                )
            }

            // Cleared after failure too, so a failed batch is logged and not retried.
            batch.clear()
        }
    }

    private suspend fun receiveNext(): IngestEventEntity {
        // select takes the first ready clause, so logs win when both channels have events.
        return select {
            logChannel.onReceive { it }
            analyticChannel.onReceive { it }
        }
    }

    companion object {
        const val TAG = "EventDispatcher"
    }
}
