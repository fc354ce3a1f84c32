package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepository
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val TAG = "AnalyticsAuthPlugin"

/**
 * Ktor client plugin that automatically adds the Authorization header with analytics JWT token.
 *
 * This plugin:
 * 1. Checks if the token needs refresh (with concurrency protection via Mutex)
 * 2. Fetches a new token if necessary
 * 3. Adds the Bearer token to the request's Authorization header
 */
val AnalyticsAuthPlugin: ClientPlugin<AnalyticsAuthPluginConfig> = createClientPlugin(
    name = "AnalyticsAuthPlugin",
    createConfiguration = { AnalyticsAuthPluginConfig() }
) {
    val repository: AnalyticsCredentialsRepository = pluginConfig.repository
    val logger: OSTLogHandler = pluginConfig.logger
    // Read once when the plugin is installed, so later changes to the config object do not reach
    // this client.
    val bufferSeconds = pluginConfig.refreshBufferSeconds
    // One mutex per installed client, so refreshes are serialized only among this client's
    // requests.
    val refreshMutex = Mutex()

    // Runs before every request; the unlocked check keeps the usual no-refresh path free of mutex
    // waits.
    onRequest { request, _ ->
        // Check if we need to refresh the token
        if (repository.shouldRefreshToken(bufferSeconds)) {
            // Use mutex to ensure only one refresh happens at a time
            refreshMutex.withLock {
                // Double-check after acquiring lock (another coroutine might have refreshed)
                if (repository.shouldRefreshToken(bufferSeconds)) {
                    logger.d(TAG, "Analytics JWT needs refresh, fetching new token")

                    // A failed refresh does not stop the request, which may then go out without a
                    // token.
                    when (val response = repository.fetchAndStoreAnalyticsJwt()) {
                        is ApiResponse.Success -> {
                            logger.d(TAG, "Analytics JWT refreshed successfully")
                        }
                        is ApiResponse.Failure -> {
                            logger.w(TAG, "Failed to refresh analytics JWT: ${response.error.message}")
                        }
                    }
                }
            }
        }

        // Add the Authorization header if we have a valid token
        val token = repository.getTokenIfValid()
        // With no valid token the request is still sent, just without an Authorization header.
        if (token != null) {
            request.headers.append(HttpHeaders.Authorization, "Bearer $token")
        } else {
            logger.w(TAG, "No valid analytics token available for request")
        }
    }
}
