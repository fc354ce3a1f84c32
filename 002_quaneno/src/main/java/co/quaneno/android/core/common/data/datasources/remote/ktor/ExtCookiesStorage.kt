/*
 * Ktor cookie storage that can also clear every stored cookie at once.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import io.ktor.client.plugins.cookies.CookiesStorage

interface ExtCookiesStorage: CookiesStorage {
    suspend fun clearAllCookies()
}
