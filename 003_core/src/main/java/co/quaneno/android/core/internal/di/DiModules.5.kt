package co.quaneno.android.core.internal.di

import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.EventsDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.RoomEventsDataSource
import co.quaneno.android.core.internal.data.datasources.local.room.RoomLocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.ktor.KtorDataSource
import co.quaneno.android.core.internal.data.repository.BgRepository
import co.quaneno.android.core.internal.data.repository.BgRepositoryImpl
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepository
import co.quaneno.android.core.internal.data.repository.WalkingBoutsRepositoryImpl
import co.quaneno.android.core.internal.logging.storage.EventStorage
import co.quaneno.android.core.internal.logging.storage.EventStorageImpl
import co.quaneno.android.core.internal.utils.PreferenceManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.qualifier.named
import org.koin.dsl.module

val networkModule =
    module {
        // Other definitions fetch this client by this exact qualifier string, so renaming it
        // breaks every get(named(...)) lookup for it.
        single<HttpClient>(named("oneStepClient")) {
            HttpClient(Android) {
                install(HttpTimeout) {
                    // 25_000 ms is 25 s, applied to connecting, to the whole request and to socket
                    // inactivity. A slow transfer that keeps receiving data still fails once the
                    // full call passes 25 s.
                    val timeoutMillis = 25_000
                    connectTimeoutMillis = timeoutMillis.toLong()
                    requestTimeoutMillis = timeoutMillis.toLong()
                    socketTimeoutMillis = timeoutMillis.toLong()
                }
                install(ContentNegotiation) {
                    json(
                        Json {
                            prettyPrint = true
                            // Lenient parsing accepts loosely formatted JSON, and ignoring unknown
                            // keys lets the server add response fields without breaking decoding.
                            isLenient = true
                            ignoreUnknownKeys = true
                        },
                    )
                }

                defaultRequest {
                    header(HttpHeaders.ContentType, ContentType.Application.Json)
                }
            }
        }
        // This client has no ContentNegotiation, so it cannot serialize or deserialize objects.
        // Bodies must be sent and read as raw content, even though the JSON Content-Type header is
        // still added.
        single<HttpClient>(named("s3Client")) {
            HttpClient(Android) {
                install(HttpTimeout) {
                    val timeoutMillis = 25_000
                    connectTimeoutMillis = timeoutMillis.toLong()
                    requestTimeoutMillis = timeoutMillis.toLong()
                    socketTimeoutMillis = timeoutMillis.toLong()
                }

                defaultRequest {
                    header(HttpHeaders.ContentType, ContentType.Application.Json)
                }
            }
        }
        // This has the same settings as oneStepClient but is a separate instance under its own
        // qualifier.
        single<HttpClient>(named("analyticsClient")) {
            HttpClient(Android) {
                install(HttpTimeout) {
                    val timeoutMillis = 25_000
                    connectTimeoutMillis = timeoutMillis.toLong()
                    requestTimeoutMillis = timeoutMillis.toLong()
                    socketTimeoutMillis = timeoutMillis.toLong()
                }
                install(ContentNegotiation) {
                    json(
                        Json {
                            prettyPrint = true
                            isLenient = true
                            ignoreUnknownKeys = true
                        },
                    )
                }

                defaultRequest {
                    header(HttpHeaders.ContentType, ContentType.Application.Json)
                }
            }
        }
    }
internal val repositoryModule =
    module {
        // Each single is created lazily, once per Koin application, and that one instance is
        // shared by everything that injects it.
        single<WalkingBoutsRepository> {
            WalkingBoutsRepositoryImpl(
                localDataSource = get(),
                logHandler = get(),
            )
        }

        single<LocalDataSource> {
            RoomLocalDataSource(
                stepDataDao = get(),
                bgSampleDao = get(),
                analyzedBgSampleDao = get(),
                motionMeasurementDao = get(),
                dailyBackgroundMeasurementDao = get(),
                logHandler = get(),
            )
        }

        single<EventsDataSource> {
            RoomEventsDataSource(
                analyticsEventDao = get(),
                logHandler = get(),
            )
        }

        single<EventStorage> {
            EventStorageImpl(
                eventDataSource = get(),
                logHandler = get(),
            )
        }

        single<RemoteDataSource> {
            // This is read once, when the singleton is first created. Changing the custom endpoint
            // later has no effect on the existing KtorDataSource.
            val preferenceUtils = get<PreferenceManager>()
            KtorDataSource(
                httpClient = get(named("oneStepClient")),
                s3Client = get(named("s3Client")),
                // Falls back to the default API endpoint when no custom one is set
                baseUrl = preferenceUtils.getCustomEndPoint() ?: "https://service.example/api/",
                logHandler = get(),
                preferenceUtils = get(),
            )
        }

        single<BgRepository> {
            BgRepositoryImpl(
                localDataSource = get(),
                remoteDataSource = get(),
                preferenceUtils = get(),
                logHandler = get(),
                fileHandler = get(),
            )
        }
    }
