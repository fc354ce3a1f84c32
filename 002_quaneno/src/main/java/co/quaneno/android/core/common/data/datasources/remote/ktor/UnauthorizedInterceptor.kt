/*
 * Ktor client plugin that checks every response for a 401 or 403 status. Unless isAuthEndpoint
 * accepts the path, it logs a warning and marks the session expired through the configured
 * SessionStateManager. Every branch returns the original call unchanged, so callers still see the
 * real status and body.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpStatusCode

private const val TAG = "UnauthorizedInterceptor"

val UnauthorizedInterceptorPlugin: ClientPlugin<UnauthorizedInterceptorConfig> = createClientPlugin(
    "UnauthorizedInterceptor", ::UnauthorizedInterceptorConfig
) {
    val logger = pluginConfig.logger
    val sessionExpiredNotifier = pluginConfig.sessionStateManager
    // The status is read only after proceed completes. An exception thrown by proceed propagates
    // without changing the session state.
    on(Send) { request ->
        val originalCall = proceed(request)

        val statusCode = originalCall.response.status.value
        if (statusCode != HttpStatusCode.Unauthorized.value
            && statusCode != HttpStatusCode.Forbidden.value
        ) {
            return@on originalCall
        }

        // Responses from auth endpoints do not mark the session as expired
        val path = originalCall.request.url.encodedPath
        if (isAuthEndpoint(path)) {
            return@on originalCall
        }

        logger.w(
            tag = TAG,
            message = "Received $statusCode for ${originalCall.request.url} — session expired",
        )

        sessionExpiredNotifier.onUnauthorizedResponse()

        originalCall
    }
}
