package co.quaneno.android.core.internal.di

import android.os.Build
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.internal.data.datasources.remote.ktor.AnalyticsAuthPlugin
import co.quaneno.android.core.internal.data.datasources.remote.ktor.AnalyticsAuthPluginConfig
import co.quaneno.android.core.internal.data.repository.AnalyticsCredentialsRepository
import co.quaneno.android.core.internal.utils.PreferenceManager
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Ktor HttpClient factories for the network and analytics clients, with their plugin
// configuration functions.

//region HTTP Client Configuration Functions

private fun configureContentNegotiation(config: ContentNegotiationConfig) {
    config.json(
        Json {
            configureJson(this)
        },
        contentType = ContentType.Application.Json
    )
}

/**
 * The general client is the only one here that sends a Bearer token. The analytics client relies
 * on AnalyticsAuthPlugin instead.
 */
private fun configureDefaultRequest(scope: Scope, request: DefaultRequest.DefaultRequestBuilder) {
    val osVersion = Build.VERSION.RELEASE
    val manufacturer = Build.MANUFACTURER
    // The same user agent string is built for all three clients, so a version change must be made
    // in each.
    val userAgent = "OneStepSDK/1.7.5 (Android $osVersion; $manufacturer)"
    val preferenceManager: PreferenceManager = scope.get()

    request.header(HttpHeaders.UserAgent, userAgent)
    // A null deviceId still sends the header, with an empty value, so every request carries
    // Device-uuid.
    request.header("Device-uuid", preferenceManager.deviceId ?: "")

    // Authorization is added only when a token is stored. The Ktor default-request block runs for
    // each request, so a token saved later applies to the next call without rebuilding the client.
    preferenceManager.apiToken?.let { token ->
        request.header(HttpHeaders.Authorization, "Bearer $token")
    }
}

private fun configureHttpClient(scope: Scope, client: HttpClientConfig<*>) {
    client.apply {
        install(HttpTimeout) {
            configureHttpTimeout(this)
        }

        install(Logging) {
            configureLogging(scope, this)
        }

        install(ContentNegotiation) {
            configureContentNegotiation(this)
        }

        defaultRequest {
            configureDefaultRequest(scope, this)
        }
    }
}

private fun createHttpClient(scope: Scope, parameters: ParametersHolder): HttpClient {
    // Each factory builds its own OkHttp engine, so the clients share no connection pool.
    return HttpClient(OkHttp.create()) {
        configureHttpClient(scope, this)
    }
}

//endregion

//region Network Client Configuration Functions

private fun configureLongHttpTimeout(config: HttpTimeoutConfig) {
    // The request timeout caps the whole call at 60 s (60000 ms), even though the socket may stay
    // idle for up to 120 s.
    config.requestTimeoutMillis = TimeUnit.SECONDS.toMillis(60)
    config.connectTimeoutMillis = TimeUnit.SECONDS.toMillis(60)
    config.socketTimeoutMillis = TimeUnit.SECONDS.toMillis(120)
}

private fun configureNetworkLogging(scope: Scope, config: LoggingConfig) {
    // INFO logs the request and response lines without headers or bodies, so the Authorization
    // value is not written to the logs.
    config.level = LogLevel.INFO
    config.logger = object : Logger {
        override fun log(message: String) {
            // OSTLogHandler is looked up from the scope on every log message, not once when the
            // client is built.
            val ostLogHandler: OSTLogHandler = scope.get()
            ostLogHandler.d("NetworkLogs", message)
        }
    }
}

private fun configureNetworkJson(builder: kotlinx.serialization.json.JsonBuilder) {
    // Fields in a response that have no matching property are skipped instead of failing the
    // decode.
    builder.ignoreUnknownKeys = true
}

private fun configureNetworkContentNegotiation(config: ContentNegotiationConfig) {
    config.json(
        Json {
            configureNetworkJson(this)
        },
        contentType = ContentType.Application.Json
    )
}

private fun configureNetworkDefaultRequest(scope: Scope, request: DefaultRequest.DefaultRequestBuilder) {
    val osVersion = Build.VERSION.RELEASE
    val manufacturer = Build.MANUFACTURER
    val userAgent = "OneStepSDK/1.7.5 (Android $osVersion; $manufacturer)"

    request.header(HttpHeaders.UserAgent, userAgent)
    val preferenceManager: PreferenceManager = scope.get()
    request.header("Device-uuid", preferenceManager.deviceId ?: "")
}

private fun configureNetworkHttpClient(scope: Scope, client: HttpClientConfig<*>) {
    client.apply {
        install(HttpTimeout) {
            configureLongHttpTimeout(this)
        }

        install(Logging) {
            configureNetworkLogging(scope, this)
        }

        install(ContentNegotiation) {
            configureNetworkContentNegotiation(this)
        }

        defaultRequest {
            configureNetworkDefaultRequest(scope, this)
        }
    }
}

private fun createNetworkHttpClient(scope: Scope, parameters: ParametersHolder): HttpClient {
    return HttpClient(OkHttp.create()) {
        configureNetworkHttpClient(scope, this)
    }
}

//endregion

//region Analytics Client Configuration Functions

private fun configureAnalyticsHttpTimeout(config: HttpTimeoutConfig) {
    // The analytics client uses 30 s (30000 ms) for all three timeouts, half the network client's
    // request limit.
    config.requestTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
    config.connectTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
    config.socketTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
}

private fun configureAnalyticsLogging(scope: Scope, config: LoggingConfig) {
    config.level = LogLevel.INFO
    config.logger = object : Logger {
        override fun log(message: String) {
            val ostLogHandler: OSTLogHandler = scope.get()
            ostLogHandler.d("AnalyticsClient", message)
        }
    }
}

private fun configureAnalyticsJson(builder: kotlinx.serialization.json.JsonBuilder) {
    builder.ignoreUnknownKeys = true
}

private fun configureAnalyticsContentNegotiation(config: ContentNegotiationConfig) {
    config.json(
        Json {
            configureAnalyticsJson(this)
        },
        contentType = ContentType.Application.Json
    )
}

private fun configureAnalyticsAuth(scope: Scope, config: AnalyticsAuthPluginConfig) {
    config.repository = scope.get<AnalyticsCredentialsRepository>()
    config.logger = scope.get<OSTLogHandler>()
    // 300 s is 5 minutes, passed to AnalyticsAuthPlugin as its refresh buffer.
    config.refreshBufferSeconds = 300L
}

private fun configureAnalyticsDefaultRequest(scope: Scope, request: DefaultRequest.DefaultRequestBuilder) {
    val osVersion = Build.VERSION.RELEASE
    val manufacturer = Build.MANUFACTURER
    val userAgent = "OneStepSDK/1.7.5 (Android $osVersion; $manufacturer)"
    val preferenceManager: PreferenceManager = scope.get()

    request.header(HttpHeaders.UserAgent, userAgent)
    request.header("Device-uuid", preferenceManager.deviceId ?: "")
}

private fun configureAnalyticsHttpClient(scope: Scope, client: HttpClientConfig<*>) {
    client.apply {
        install(HttpTimeout) {
            configureAnalyticsHttpTimeout(this)
        }

        install(Logging) {
            configureAnalyticsLogging(scope, this)
        }

        install(ContentNegotiation) {
            configureAnalyticsContentNegotiation(this)
        }

        install(AnalyticsAuthPlugin) {
            configureAnalyticsAuth(scope, this)
        }

        defaultRequest {
            configureAnalyticsDefaultRequest(scope, this)
        }
    }
}

private fun createAnalyticsHttpClient(scope: Scope, parameters: ParametersHolder): HttpClient {
    return HttpClient(OkHttp.create()) {
        configureAnalyticsHttpClient(scope, this)
    }
}

//endregion
