/*
 * Uploads pending ingest events in batches. A cycle first checks the config and the upload gate,
 * then, under a mutex, reads up to eventsPerFlush unexported rows, encodes them as gzipped NDJSON
 * and hands them to the transport in one call. The transport's verdict decides what happens to the
 * rows: accepted rows are deleted, rejected rows are marked exported, and a retry leaves them in
 * place and turns the cycle into a failed Result. Each path through the locked cycle runs the
 * age-based retention cleanup before returning. DAO errors are logged and replaced by fallback
 * values instead of aborting the cycle.
 */
package co.quaneno.kmp.ingest

import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Drives event uploads: reads unexported rows, gzips the NDJSON payload, sends it
 * through the [IngestTransport], then deletes the rows on `Accepted` or tombstones
 * them (marks them exported) on non-retryable `Rejected`. Retries are surfaced as a failure.
 */
public class EventsUploader(
    private val dao: IngestEventDao,
    private val transport: IngestTransport,
    private val logger: IngestLogger,
    private val config: () -> IngestConfig,
    private val uploadGate: () -> Boolean,
    private val troubleshootingMode: () -> Boolean,
    private val clock: Clock,
) {
    /**
     * Shared by runCycleLocked and clear. A clear therefore cannot remove rows between a cycle's
     * read and its delete or mark step, and two cycles cannot upload the same batch at once.
     */
    private val cycleMutex = Mutex()

    public suspend fun runCycle(
        troubleshootingOverride: Boolean?,
    ): Result<IngestUploadStats> = withContext(Dispatchers.IO) {
        val cfg = config()
        // The disabled and gate-closed exits return an EMPTY success without taking the mutex.
        // Later steps call config() again, so they may see newer values than cfg.
        if (!cfg.enabled) return@withContext Result.success(IngestUploadStats.EMPTY)
        if (!uploadGate()) {
            logger.i(TAG, "Events upload cycle: skipped (upload gate closed)")
            return@withContext Result.success(IngestUploadStats.EMPTY)
        }
        cycleMutex.withLock { runCycleLocked(troubleshootingOverride) }
    }

    private suspend fun runCycleLocked(
        troubleshootingOverride: Boolean?,
    ): Result<IngestUploadStats> {
        // A value of -1 in the logs means the count query failed, not that the table is empty.
        val unexportedAtStart = safeDao("getUnexportedEventCount/start") {
            dao.getUnexportedEventCount()
        } ?: -1
        logger.i(TAG, "Events upload cycle: start (unexportedInDb=$unexportedAtStart)")

        // An explicit override wins over the current troubleshooting mode. The result is passed to
        // the DAO as includeDebug, together with the level name DEBUG.
        val troubleshooting = troubleshootingOverride ?: troubleshootingMode()
        // A failed read becomes an empty list, so the cycle takes the no-rows path and still
        // reports success.
        val rows = safeDao("getUnexportedEvents") { readPending(troubleshooting) }.orEmpty()
        logger.i(
            TAG,
            "read ${rows.size} unexported rows (troubleshooting=$troubleshooting, " +
                "totalUnexportedInDb=$unexportedAtStart, byLevel=${levelHistogram(rows)}, " +
                "topTags=[${topTags(rows, 10)}])",
        )
        if (rows.isEmpty()) {
            val cleaned = runRetentionCleanup()
            logger.i(TAG, "Events upload cycle: end (no rows)")
            return Result.success(IngestUploadStats.EMPTY.copy(rowsCleaned = cleaned))
        }

        // If encoding fails, the rows stay unexported for a later cycle. Cleanup still runs before
        // the error is returned.
        val payload = try {
            gzip(IngestWireFormat.encodeNdjson(rows).encodeToByteArray())
        } catch (error: Exception) {
            logger.e(TAG, "Failed to encode payload (rows=${rows.size})", error)
            runRetentionCleanup()
            return Result.failure(error)
        }
        val firstLine = IngestWireFormat.encodeLine(rows.first())
        // Row 0 is encoded a second time only for this log line. Anything over 600 characters is
        // cut and gets a marker appended.
        val firstLinePreview = if (firstLine.length > 600) firstLine.take(600) + "…(truncated)" else firstLine
        logger.i(
            TAG,
            "encoded payload (${payload.size}B gzipped, ${rows.size} rows; " +
                "firstId=${rows.first().eventId}, lastId=${rows.last().eventId})",
        )
        logger.i(TAG, "payload sample (row 0 JSON): $firstLinePreview")

        val ids = rows.map { it.eventId }
        var uploaded = 0
        var failed = 0
        var retryError: IngestUploadResult.Retry? = null
        // Only one payload is sent per cycle, so the uploaded and failed counters end as 0 or 1.
        // rowsFlushed counts the rows read, whatever the outcome.
        when (val result = transport.upload(payload)) {
            IngestUploadResult.Accepted -> {
                val unexportedBefore = safeDao("getUnexportedEventCount/before") {
                    dao.getUnexportedEventCount()
                } ?: -1
                // If the delete fails, 0 is used, which triggers the mismatch warning below. Rows
                // that were not removed remain unexported.
                val deleted = safeDao("deleteByIds") { dao.deleteByIds(ids) } ?: 0
                val unexportedAfter = safeDao("getUnexportedEventCount/after") {
                    dao.getUnexportedEventCount()
                } ?: -1
                uploaded = 1
                if (deleted != ids.size) {
                    logger.w(
                        TAG,
                        "Upload OK but deleteByIds removed $deleted of ${ids.size} expected " +
                            "(unexported before=$unexportedBefore, after=$unexportedAfter)",
                    )
                } else {
                    logger.i(
                        TAG,
                        "Upload OK: deleted $deleted/${ids.size} rows " +
                            "(unexported before=$unexportedBefore, after=$unexportedAfter)",
                    )
                }
            }
            is IngestUploadResult.Rejected -> {
                failed = 1
                // Marking keeps the rows but takes them out of the unexported set that readPending
                // queries.
                safeDao("markEventsAsExported") { dao.markEventsAsExported(ids) }
                logger.e(TAG, "Non-retryable upload (${result.statusCode}); tombstoned ${ids.size} rows: ${result.message}")
            }
            is IngestUploadResult.Retry -> {
                failed = 1
                // The retry is held until after cleanup and the end log, so the stats are logged
                // even though the caller gets only the failure.
                retryError = result
                logger.w(TAG, "Retryable upload failure: ${result.message}")
            }
        }

        val cleaned = runRetentionCleanup()
        val unexportedAfterCycle = safeDao("getUnexportedEventCount/end") {
            dao.getUnexportedEventCount()
        } ?: -1
        // Only re-query for the remaining histogram if there *are* remaining rows —
        // wasted DB call otherwise.
        val remainingHistogramDescription = if (unexportedAfterCycle <= 0) {
            "byLevel={}, topTags=[]"
        } else {
            // This re-reads with the same eventsPerFlush cap, so the histogram describes at most
            // one batch, not everything that remains.
            val remaining = safeDao("getUnexportedEvents/end") { readPending(troubleshooting) }.orEmpty()
            "byLevel=${levelHistogram(remaining)}, topTags=[${topTags(remaining, 5)}]"
        }
        val stats = IngestUploadStats(uploaded, failed, rows.size, cleaned)
        logger.i(
            TAG,
            "Events upload cycle: end uploaded=${stats.filesUploaded} failed=${stats.filesFailed} " +
                "flushed=${stats.rowsFlushed} cleaned=${stats.rowsCleaned} " +
                "remainingUnexportedInDb=$unexportedAfterCycle " +
                "($remainingHistogramDescription)",
        )
        // The transport's underlying cause is preferred. If there is none, its message is wrapped
        // in IngestUploadRetryException.
        return if (retryError != null) {
            Result.failure(
                retryError.cause ?: IngestUploadRetryException(retryError.message)
            )
        } else {
            Result.success(stats)
        }
    }

    public suspend fun clear() {
        withContext(Dispatchers.IO) {
            cycleMutex.withLock {
                // This removes every row, exported or not. Because it holds the mutex, it waits
                // for any running cycle to finish.
                val removed = safeDao("deleteAll/clear") { dao.deleteAll() } ?: 0
                logger.i(TAG, "clear removed rows=$removed")
            }
        }
    }

    private suspend fun runRetentionCleanup(): Int {
        // The cutoff is now minus retentionDays, as an Instant string. For example, retentionDays
        // = 7 gives the instant seven days before now, and the DAO compares against that string
        // form.
        val cutoff = (clock.now() - (config().retentionDays).toDuration(DurationUnit.DAYS)).toString()
        return safeDao("deleteEventsOlderThan") { dao.deleteEventsOlderThan(cutoff) } ?: 0
    }

    private suspend fun readPending(includeDebug: Boolean): List<IngestEventEntity> =
        dao.getUnexportedEvents(includeDebug, "DEBUG", config().eventsPerFlush)

    private fun levelHistogram(rows: List<IngestEventEntity>): Map<String, Int> =
        rows.groupingBy { it.logLevel.name }.eachCount()

    /**
     * sortedByDescending is stable, so tags with equal counts keep the order in which they were
     * first seen.
     */
    private fun topTags(rows: List<IngestEventEntity>, limit: Int): String =
        rows.groupingBy { extractTag(it) }.eachCount()
            .entries.sortedByDescending { it.value }
            .take(limit)
            .joinToString { "${it.key}=${it.value}" }

    internal fun extractTag(event: IngestEventEntity): String {
        // Non-object props, a missing "tag" key or a non-primitive value all fall back to
        // eventName. A JSON null tag yields the text "null", because JsonNull is a JsonPrimitive.
        val props = event.props as? JsonObject ?: return event.eventName
        return (props["tag"] as? JsonPrimitive)?.content ?: event.eventName
    }

    /**
     * CancellationException is rethrown so coroutine cancellation still propagates. Any other
     * exception is logged under op and becomes null, which callers map to -1, 0 or an empty list.
     */
    private suspend inline fun <T> safeDao(op: String, block: suspend () -> T): T? =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(TAG, "$op failed", e)
            null
        }

    public companion object {
        public const val TAG: String = "EventsUploader"
    }
}
