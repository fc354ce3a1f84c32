package co.quaneno.android.core.common.di

import android.os.Build
import co.quaneno.android.core.common.data.datasources.remote.ktor.AuthSuccessInterceptorPlugin
import co.quaneno.android.core.common.data.datasources.remote.ktor.NetworkCallEventPlugin
import co.quaneno.android.core.common.data.datasources.remote.ktor.UnauthorizedInterceptorPlugin
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.qualifier.named
import org.koin.dsl.module

// Network definitions: the cookie storage and session singletons, the OneStep HTTP client
// and the S3 HTTP client, each with its plugins.
internal val networkModule = module {
    single { createExtCookiesStorage(this, it) }

    single { createSessionStateManager(this, it) }

    // Consumers must inject this client with the same "oneStepClient" qualifier, or Koin cannot
    // tell the two HttpClient singletons apart.
    single<HttpClient>(named("oneStepClient")) {
        HttpClient(OkHttp) {
            install(HttpCookies) {
                // this@single passes the Koin scope so the helper can resolve its own
                // dependencies.
                configureHttpCookies(this@single, this)
            }
            install(HttpTimeout) {
                configureHttpTimeout(this)
            }
            install(Logging) {
                configureLogging(this@single, this)
            }
            install(NetworkCallEventPlugin) {
                configureNetworkCallEvents(this@single, this)
            }
            install(ContentNegotiation) {
                configureContentNegotiation(this)
            }
            install(UnauthorizedInterceptorPlugin) {
                configureUnauthorizedInterceptor(this@single, this)
            }
            install(AuthSuccessInterceptorPlugin) {
                configureAuthSuccessInterceptor(this@single, this)
            }
            defaultRequest {
                val userAgent = "OneStepSDK/2.2.1 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER})"
                header("User-Agent", userAgent)
                // defaultRequest runs for every request, so the agent id is read each time and one
                // stored later is picked up; with none stored the header is sent empty.
                header("Device-uuid", get<PreferenceManager>().getAgentId() ?: "")
            }
        }
    }

    single<HttpClient>(named("s3Client")) {
        HttpClient(OkHttp.create()) {
            install(HttpTimeout) {
                // Request timeout caps the whole call at 60 s, connect at 60 s, and socket
                // inactivity at 120 s.
                requestTimeoutMillis = 60000L
                connectTimeoutMillis = 60000L
                socketTimeoutMillis = 120000L
            }
            install(Logging) {
                level = LogLevel.INFO
                logger = object : Logger {
                    override fun log(message: String) {
                        // The log handler is looked up from Koin on each message.
                        get<OSTLogHandler>().d("NetworkLogs", message)
                    }
                }
                // Requests whose URL contains "/ingest/events" are sent but never logged.
                filter { request ->
                    // Exclude paths
                    !request.url.buildString().contains("/ingest/events")
                }
            }
            install(NetworkCallEventPlugin) {
                logger = get<OSTLogHandler>()
            }
            install(ContentNegotiation) {
                json(
                    Json {
                        // Unknown response fields are skipped instead of failing decoding.
                        ignoreUnknownKeys = true
                    },
                    contentType = ContentType.Application.Json
                )
            }
            defaultRequest {
                val userAgent = "OneStepSDK/2.2.1 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER})"
                header("User-Agent", userAgent)
                header("Device-uuid", get<PreferenceManager>().getAgentId() ?: "")
            }
        }
    }
}
