/*
 * Ktor plugin that tells the configured session manager after each request that completes with a
 * 2xx status. Paths for connect, connect-as-user and disconnect are skipped, and the call is
 * always returned unchanged.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.api.Send

val AuthSuccessInterceptorPlugin: ClientPlugin<AuthSuccessInterceptorConfig> = createClientPlugin(
    "AuthSuccessInterceptor",
    ::AuthSuccessInterceptorConfig
) {
    val sessionEstablishedNotifier = pluginConfig.sessionStateManager

    on(Send) { request ->
        val originalCall = proceed(request)
        if (originalCall.response.status.value !in 200..299) {
            return@on originalCall
        }

        // Ignore requests to auth endpoints
        if (!isAuthEndpoint(originalCall.request.url.encodedPath)) {
            sessionEstablishedNotifier.onSuccessfulResponse()
        }

        originalCall
    }
}
