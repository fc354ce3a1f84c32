package co.quaneno.android.core.common.data.datasources.remote.ktor

import android.os.SystemClock
import android.util.Log
import co.quaneno.android.core.common.analytics.SdkEvent
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import java.util.concurrent.CancellationException

private const val TAG = "NetworkCall"

private const val OUTCOME_SUCCESS = "success"

private const val OUTCOME_HTTP_ERROR = "http_error"

private const val OUTCOME_FAILURE = "failure"

private val UUID_REGEX =
    Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

private const val OPAQUE_TOKEN_MIN_LENGTH = 24

private const val ID_PLACEHOLDER = "{id}"

/**
 * The request path with any dynamic path segments replaced by `{id}`, so the
 * `endpoint` event property uses a bounded set of values.
 *
 * A path segment is treated as a dynamic id when it is a UUID, all-digits, or an
 * opaque, dot-less token of >= 24 characters. Any other segment is kept verbatim.
 */
fun templatePath(encodedPath: String): String =
    encodedPath.split('/').joinToString("/") { segment ->
        when {
            // Must come before the digit check, since an empty string passes `all { isDigit() }`
            // and would turn into `{id}`.
            segment.isEmpty() -> segment
            segment.matches(UUID_REGEX) -> ID_PLACEHOLDER
            // Example: "/users/42/orders" becomes "/users/{id}/orders".
            segment.all { it.isDigit() } -> ID_PLACEHOLDER
            // Dotted segments stay as they are, so long names such as file names are not
            // templated.
            segment.length >= OPAQUE_TOKEN_MIN_LENGTH && segment.none { it == '.' } -> ID_PLACEHOLDER
            else -> segment
        }
    }

/**
 * Path fragment of the SDK's own event upload endpoint. Requests to it are passed
 * through without a `network_call` event.
 */
private const val INGEST_PATH_FRAGMENT = "/ingest/events"

/**
 * Ktor client plugin that reports every outbound request as a
 * [SdkEvent.NETWORK_CALL] event: method, templated endpoint, status, duration and
 * outcome. A failure is reported with outcome `failure` and the exception, which is
 * then rethrown.
 *
 * Observe-only: [request] is never mutated. Internal `/ingest/events` calls are excluded.
 */
val NetworkCallEventPlugin: ClientPlugin<NetworkCallEventConfig> = createClientPlugin(
    "NetworkCallEvent", ::NetworkCallEventConfig
) {
    // Read once at install, so the config must be set before the client is built.
    val logger = pluginConfig.logger
    on(Send) { request ->
        val path = "/" + request.url.pathSegments.filter { it.isNotEmpty() }.joinToString("/")
        // Event uploads are not instrumented themselves
        if (INGEST_PATH_FRAGMENT in path) return@on proceed(request)

        val method = request.method.value
        val endpoint = templatePath(path)
        // A monotonic clock, so wall-clock changes cannot skew the duration.
        val start = SystemClock.elapsedRealtime()

        try {
            val call = proceed(request)
            val status = call.response.status.value
            logger.event(
                event = SdkEvent.NETWORK_CALL,
                tag = TAG,
                level = if (status >= 400) Log.WARN else Log.INFO,
                extras = mapOf(
                    "method" to method,
                    "endpoint" to endpoint,
                    "status" to status,
                    "duration_ms" to (SystemClock.elapsedRealtime() - start),
                    "outcome" to if (status >= 400) OUTCOME_HTTP_ERROR else OUTCOME_SUCCESS,
                ),
            )
            call
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.event(
                event = SdkEvent.NETWORK_CALL,
                tag = TAG,
                level = Log.WARN,
                extras = mapOf(
                    "method" to method,
                    "endpoint" to endpoint,
                    "duration_ms" to (SystemClock.elapsedRealtime() - start),
                    "outcome" to OUTCOME_FAILURE,
                ),
                throwable = e,
            )
            throw e
        }
    }
}
