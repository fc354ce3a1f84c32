/*
 * Registers the HTTP client, network client and API service as Koin singletons, each built by its
 * own definition lambda.
 */
package co.quaneno.android.core.internal.di

import co.quaneno.android.core.internal.data.datasources.remote.NetworkClient
import co.quaneno.android.core.internal.data.datasources.remote.retrofit.ApiService
import okhttp3.OkHttpClient
import org.koin.core.module.Module

/**
 * Singles are created lazily, so declaration order here need not follow dependency order.
 */
internal val networkModule: Module.() -> Unit = {
    single<OkHttpClient>(definition = okHttpClientDefinition)
    single<NetworkClient>(definition = networkClientDefinition)
    single<ApiService>(definition = apiServiceDefinition)
}
