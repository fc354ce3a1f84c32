/*
 * Adapts the SDK's OSTLogHandler to the IngestLogger interface, passing each tag and message
 * through unchanged.
 */
package co.quaneno.android.core.common.ingest

import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.kmp.ingest.IngestLogger

/** The ingest pipeline's own log lines go to the SDK's logger. */
internal class OstIngestLogger(private val logger: OSTLogHandler) : IngestLogger {
    override fun i(tag: String, message: String) = logger.i(tag, message)

    override fun w(tag: String, message: String) = logger.w(tag, message)

    /**
     * A null throwable picks the two-argument overload instead of passing null along.
     */
    override fun e(tag: String, message: String, throwable: Throwable?) =
        if (throwable != null) logger.e(tag, message, throwable) else logger.e(tag, message)
}
