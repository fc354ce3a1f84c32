/*
 * Hooks the Ktor client's send step so each request runs first; a 401 from anything but the
 * connect or disconnect paths logs a warning and tells the session-expired notifier.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin

private const val TAG = "UnauthorizedInterceptor"

val UnauthorizedInterceptorPlugin =
    createClientPlugin("UnauthorizedInterceptor", ::UnauthorizedInterceptorConfig) {
        // Both are lateinit and read once at install, so they must be set in the install block.
        val logger = pluginConfig.logger
        val sessionExpiredNotifier = pluginConfig.sessionExpiredNotifier

        on(Send) { request ->
            val originalCall = proceed(request)
            val status = originalCall.response.status.value

            if (status == 401) {
                // A 401 from the connect/disconnect endpoints does not count as an expired session
                val path = originalCall.request.url.encodedPath
                // For example, "/connect-as-user/5" matches through contains, while "/connect/x"
                // matches none.
                val isAuthEndpoint = path.endsWith("/connect") ||
                    path.contains("/connect-as-user") ||
                    path.endsWith("/disconnect")

                if (!isAuthEndpoint) {
                    logger.w(TAG, "Received 401 for ${originalCall.request.url} — session expired")
                    sessionExpiredNotifier.notifySessionExpired()
                }
            }

            // The call goes back unchanged, so callers still see the 401.
            originalCall
        }
    }
