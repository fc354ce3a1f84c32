package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.kmp.ingest.IngestTransport
import co.quaneno.kmp.ingest.IngestUploadResult
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads gzipped NDJSON to the v2 ingest endpoint and classifies the response.
 *
 * Posts to `/api/sdk/v2/ingest/events`. HTTP 207 Multi-Status (some lines rejected)
 * is treated as accepted. Transport failures (timeout/IO) and unexpected errors are
 * returned as retryable results; non-2xx HTTP is classified into rejected (permanent
 * 4xx) or retry (everything else, including 401/403).
 */
class CoreDataSource(
    private val httpClient: HttpClient,

    private val baseUrl: () -> String,

    private val logger: OSTLogHandler
) : IngestTransport {

    override suspend fun upload(gzippedNdjson: ByteArray): IngestUploadResult =
        withContext(Dispatchers.IO) {
            val payloadBytes = gzippedNdjson.size

            logger.i(EVENTS_UPLOAD_TAG, "upload start – ${payloadBytes}B")

            // The timeout catches are listed ahead of the IOException catch so timeouts keep their
            // own "timeout:" label. Every failure becomes Retry, so this method does not throw for
            // a failed upload.
            try {
                // The ingest path is rooted at the origin, so any "/api" suffix on baseUrl is dropped.
                val eventsUrl = ingestOrigin(baseUrl()) + "/api/sdk/v2/ingest/events"

                // Logs the first three payload bytes in hex, so the log shows whether the payload
                // carries the gzip header. An empty payload logs an empty list.
                val gzipMagic = gzippedNdjson.take(3)
                    .joinToString(",") { "0x%02X".format(it) }
                logger.i(
                    EVENTS_UPLOAD_TAG,
                    "upload POST $eventsUrl Content-Encoding=gzip " +
                        "Content-Type=application/x-ndjson Content-Length=$payloadBytes " +
                        "(gzip magic=$gzipMagic)"
                )

                val response: HttpResponse = httpClient.post {
                    url(eventsUrl)
                    header(HttpHeaders.ContentEncoding, "gzip")
                    contentType(ContentType("application", "x-ndjson"))
                    setBody(gzippedNdjson)
                }

                val status = response.status.value
                // Checked before isSuccess(), which also covers 207, so partial success is logged
                // as a warning with the rejected lines while still returning Accepted.
                if (status == PARTIAL_SUCCESS) {
                    // If reading the body fails, the detail falls back to "", so logging cannot
                    // turn an accepted upload into a failure.
                    val detail = runCatching { response.bodyAsText() }.getOrDefault("")
                    logger.w(
                        EVENTS_UPLOAD_TAG,
                        "upload partial success (207) – ${payloadBytes}B; rejected lines: $detail"
                    )
                    IngestUploadResult.Accepted
                } else if (response.status.isSuccess()) {
                    logger.i(EVENTS_UPLOAD_TAG, "upload success ($status) – ${payloadBytes}B")
                    IngestUploadResult.Accepted
                } else {
                    val body = runCatching { response.bodyAsText() }.getOrDefault("")
                    // Caps the logged body at 512 characters so a large error page cannot flood
                    // the log.
                    val bodyPreview = if (body.length > 512) body.take(512) + "…(truncated)" else body
                    val reason = "Failed to upload events NDJSON: HTTP $status ${response.status.description}; body=$bodyPreview"
                    logger.w(EVENTS_UPLOAD_TAG, reason)
                    // Only permanent 4xx codes are Rejected: 400 or 404 gives Rejected, 429 or 401
                    // gives Retry, and 500 or a 3xx falls through to Retry.
                    if (status in 400..499 && status !in TRANSIENT_4XX) {
                        IngestUploadResult.Rejected(status, reason)
                    } else {
                        // Non-4xx codes, plus 401/403 (auth) and 408/425/429 — transient.
                        IngestUploadResult.Retry(reason)
                    }
                }
            } catch (e: HttpRequestTimeoutException) {
                // Transport timeout – transient.
                IngestUploadResult.Retry("timeout: ${e.message}", e)
            } catch (e: TimeoutException) {
                // Socket/platform timeout – transient.
                IngestUploadResult.Retry("timeout: ${e.message}", e)
            } catch (e: IOException) {
                // Transport IO failure – transient.
                IngestUploadResult.Retry("io: ${e.message}", e)
            } catch (e: Exception) {
                // Unknown/unclassified – treat as transient.
                IngestUploadResult.Retry("unexpected: ${e.message}", e)
            }
        }

    companion object {
        val TAG: String = CoreDataSource::class.java.simpleName
        private const val EVENTS_UPLOAD_TAG = "EventsUploadHTTP"

        // HTTP 207 Multi-Status: ingest rejected some lines but accepted the rest.
        private const val PARTIAL_SUCCESS = 207

        // 4xx codes that are transient (re-queue) rather than permanent batch rejection.
        // 401/403 are auth/config problems; 408/425/429 are timeout / too-early / rate-limit.
        internal val TRANSIENT_4XX = setOf(401, 403, 408, 425, 429)

        // Reduce an absolute base URL (host or host/api) to its origin (scheme://host[:port])
        // for slash-rooted ingest paths. Falls back to stripping a trailing "/api" when the
        // URL cannot be parsed.
        internal fun ingestOrigin(baseUrl: String): String =
            try {
                val uri = URI(baseUrl)
                val portPart = if (uri.port != -1) ":${uri.port}" else ""
                "${uri.scheme}://${uri.host}$portPart"
            } catch (_: Exception) {
                // Reached only when URI parsing throws; "h/api/" becomes "h".
                baseUrl.trimEnd('/').removeSuffix("/api")
            }
    }
}
