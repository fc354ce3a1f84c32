/*
 * Contract for turning a service interface's Class into an instance of that same type.
 */
package co.quaneno.android.core.internal.data.datasources.remote

interface NetworkClient {
    fun <T> createService(serviceClass: Class<T>): T
}
