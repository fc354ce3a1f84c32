/*
 * Creates Retrofit service implementations that share one OkHttpClient and one base URL. Gson
 * parses the response bodies, and every Date field goes through the registered
 * UnixTimestampDeserializer.
 */
package co.quaneno.android.core.internal.data.datasources.remote.retrofit

import co.quaneno.android.core.internal.data.datasources.remote.NetworkClient
import com.google.gson.GsonBuilder
import java.util.Date
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RetrofitNetworkClient(
    private val okHttpClient: OkHttpClient,
    private val baseUrl: String,
) : NetworkClient {

    /**
     * Builds a new Gson and Retrofit on each call, while the injected OkHttpClient and its
     * interceptors stay shared. Retrofit rejects a baseUrl whose path does not end in a slash.
     */
    override fun <T> createService(serviceClass: Class<T>): T {

        val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, UnixTimestampDeserializer())
            .create()

        val retrofit = Retrofit
            .Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build()

        return retrofit.create(serviceClass)
    }
}
