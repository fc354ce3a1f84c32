package co.quaneno.android.core.common.data.datasources.remote.ktor

import android.webkit.CookieManager
import io.ktor.http.Cookie
import io.ktor.http.parseClientCookiesHeader
import io.ktor.http.renderSetCookieHeader
import io.ktor.http.Url
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * `android.webkit.CookieManager`-backed [ExtCookiesStorage].
 *
 * Ktor calls [addCookie]/[get] (via [renderSetCookieHeader]/[parseClientCookiesHeader])
 * → `CookieManager.setCookie(url, header)` | `CookieManager.getCookie(url)`, serialized by a
 * mutex and run on [Dispatchers.IO].
 */
public class CookiesStorageImpl(private val baseUrl: () -> String) : ExtCookiesStorage {

    private val cookieManager: CookieManager =
        CookieManager.getInstance().apply { setAcceptCookie(true) }
    private val mutex = Mutex()

    override suspend fun addCookie(requestUrl: Url, cookie: Cookie) {
        // The lock spans the whole IO block, so clearAllCookies' expire, verify and remove steps
        // never interleave with an add or a read.
        mutex.withLock {
            withContext(Dispatchers.IO) {
                cookieManager.setCookie(requestUrl.toString(), renderSetCookieHeader(cookie))
                // flush writes the in-memory store to disk so the cookie survives process death.
                cookieManager.flush()
            }
        }
    }

    override suspend fun get(requestUrl: Url): List<Cookie> {
        return mutex.withLock {
            val cookieStr = withContext(Dispatchers.IO) {
                cookieManager.getCookie(requestUrl.toString())
            } ?: ""
            // getCookie gives only "name=value" pairs, so the returned cookies carry no
            // attributes; a null result yields an empty list.
            parseClientCookiesHeader(cookieStr).map { (name, value) ->
                Cookie(name = name, value = value)
            }
        }
    }

    override suspend fun clearAllCookies() {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val origin = originOf(baseUrl())
                // Targeted path: expire the SDK's known cookies at every known path, then verify by
                // reading the store back.
                SDK_COOKIE_NAMES.forEach { name ->
                    SDK_COOKIE_PATHS.forEach { path ->
                        cookieManager.setCookie(
                            "$origin$path",
                            "$name=; Path=$path; $EXPIRE_NOW",
                        )
                    }
                }
                cookieManager.flush()
                // Reading back catches SDK cookies the expiry missed, such as ones stored under a
                // Path not in SDK_COOKIE_PATHS.
                if (survivingSdkCookies(origin).isNotEmpty()) {
                    // Fallback: an SDK cookie survived, so drop the whole store.
                    cookieManager.removeAllCookies(null)
                    cookieManager.flush()
                }
            }
        }
    }

    /**
     * Reads the cookies visible at each known SDK path of [origin] and returns the SDK cookie
     * names still present — the verification step for [clearAllCookies].
     */
    private fun survivingSdkCookies(origin: String): Set<String> {
        // getCookie at one path also returns cookies of its parent paths, so a name can repeat;
        // intersect collapses the repeats into a set.
        return SDK_COOKIE_PATHS.flatMap { path ->
            parseClientCookiesHeader(cookieManager.getCookie("$origin$path") ?: "").keys
        }.intersect(SDK_COOKIE_NAMES)
    }

    override fun close() { /* no-op: CookieManager is a process-wide singleton. */ }

    private companion object {
        /** The SDK's cookie names. */
        private val SDK_COOKIE_NAMES = setOf("sdk_auth_token")

        /**
         * The `Path=` values the SDK's cookies are expired at. An expire with the wrong `Path=`
         * targets a different cookie, so all known paths are covered.
         */
        private val SDK_COOKIE_PATHS = listOf("/api/", "/api/sdk/", "/")

        /** Cookie attributes that expire a cookie immediately. */
        private const val EXPIRE_NOW = "Expires=Thu, 01 Jan 1970 00:00:00 GMT; Max-Age=0"

        /**
         * Scheme, host and port of [baseUrl]; if it can't be parsed, [baseUrl] with trailing
         * slashes and a trailing `/api` removed.
         */
        private fun originOf(baseUrl: String): String = try {
            val uri = URI(baseUrl)
            val port = if (uri.port != -1) ":${uri.port}" else ""
            "${uri.scheme}://${uri.host}$port"
        } catch (_: Exception) {
            // Malformed baseUrl.
            baseUrl.trimEnd('/').removeSuffix("/api")
        }
    }
}
