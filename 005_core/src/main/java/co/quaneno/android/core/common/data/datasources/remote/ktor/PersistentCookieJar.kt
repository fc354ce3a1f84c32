/*
 * Keeps cookies in an in-memory map keyed by each cookie's domain and mirrors that map into
 * SharedPreferences. Each domain is stored as a string set under a prefixed key. The constructor
 * rebuilds the map from those keys. Saving replaces cookies by name and path and writes only the
 * touched domains. Loading drops expired cookies from matching domains and writes those domains
 * back. Every method locks the instance, so the map and its stored copy change together.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import android.content.Context
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * CookieJar implementation that persists cookies to SharedPreferences.
 *
 * All public methods are synchronized.
 */
class PersistentCookieJar(context: Context) : CookieJar {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // domain -> set of cookies
    private val cache = mutableMapOf<String, MutableSet<Cookie>>()

    /**
     * Stored entries that fail to parse are dropped, and keys without the prefix or with non-set
     * values are ignored.
     */
    init {
        synchronized(this) {
            // Restore cookies from SharedPreferences on init
            prefs.all.forEach { (key, value) ->
                if (key.startsWith(KEY_PREFIX) && value is Set<*>) {
                    val domain = key.removePrefix(KEY_PREFIX)
                    val cookies = value.mapNotNull { raw ->
                        (raw as? String)?.let { deserializeCookie(it) }
                    }.toMutableSet()
                    cache[domain] = cookies
                }
            }
        }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        synchronized(this) {
            for (cookie in cookies) {
                val domain = cookie.domain
                val domainCookies = cache.getOrPut(domain) { mutableSetOf() }
                // Replace existing cookie with same name + path
                domainCookies.removeAll { it.name == cookie.name && it.path == cookie.path }
                domainCookies.add(cookie)
            }
            // Only the domains in this response are rewritten, and other stored domains stay as
            // they are.
            persistDomains(cookies.map { it.domain }.toSet())
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        synchronized(this) {
            val result = mutableListOf<Cookie>()
            var expiredFound = false
            val expiredDomains = mutableSetOf<String>()
            for ((domain, cookies) in cache) {
                // A stored domain of example.com matches the hosts example.com and api.example.com
                // but not badexample.com, because a longer host must end with a dot followed by
                // the domain.
                if (domainMatches(domain, url.host)) {
                    // A cookie expires once expiresAt is at or before now, and it is removed from
                    // the cache here during loading, not by a timer.
                    val expired = cookies.filter { it.expiresAt <= System.currentTimeMillis() }
                    if (expired.isNotEmpty()) {
                        expiredFound = true
                        cookies.removeAll(expired.toSet())
                        expiredDomains.add(domain)
                    }
                    // OkHttp's Cookie.matches also checks the path, the secure flag and host-only
                    // rules, so a domain match alone does not send a cookie.
                    cookies.forEach { cookie ->
                        if (cookie.matches(url)) result.add(cookie)
                    }
                }
            }
            // Storage is written only when this load removed something, so ordinary requests cause
            // no preference writes.
            if (expiredFound) {
                persistDomains(expiredDomains)
            }
            return result
        }
    }

    fun hasCookiesForDomain(domain: String): Boolean {
        synchronized(this) {
            val now = System.currentTimeMillis()
            for ((d, cookies) in cache) {
                // Expired cookies are skipped here but not removed, and they stay until a matching
                // loadForRequest prunes them.
                if (domainMatches(d, domain) || d == domain) {
                    if (cookies.any { it.expiresAt > now }) return true
                }
            }
            return false
        }
    }

    fun clearAll() {
        synchronized(this) {
            cache.clear()
            // This clears the whole preferences file, not just the prefixed cookie keys.
            prefs.edit().clear().apply()
        }
    }

    /**
     * Not locked on its own, and it is only called from inside the synchronized blocks above. A
     * domain with no cookies left has its key removed, not saved as an empty set.
     */
    private fun persistDomains(domains: Set<String>) {
        val editor = prefs.edit()
        for (domain in domains) {
            val cookies = cache[domain]
            if (cookies.isNullOrEmpty()) {
                editor.remove(KEY_PREFIX + domain)
            } else {
                editor.putStringSet(
                    KEY_PREFIX + domain,
                    cookies.map { serializeCookie(it) }.toSet()
                )
            }
        }
        editor.apply()
    }

    private fun domainMatches(cookieDomain: String, hostDomain: String): Boolean {
        return cookieDomain == hostDomain ||
            hostDomain.endsWith(".$cookieDomain")
    }

    /**
     * Field order here must match the indexes read in deserializeCookie, and flags are stored as 1
     * or 0.
     */
    private fun serializeCookie(cookie: Cookie): String {
        return listOf(
            cookie.name, cookie.value, cookie.domain, cookie.path,
            cookie.expiresAt.toString(),
            if (cookie.secure) "1" else "0",
            if (cookie.httpOnly) "1" else "0",
            if (cookie.hostOnly) "1" else "0"
        ).joinToString(SEPARATOR)
    }

    private fun deserializeCookie(raw: String): Cookie? {
        val p = raw.split(SEPARATOR)
        // A record with any other field count is rejected, and so is one whose expiry does not
        // parse or whose build throws.
        if (p.size != 8) return null
        return try {
            // The host-only flag chooses hostOnlyDomain or domain, so a restored cookie keeps the
            // same subdomain rule it had when saved.
            Cookie.Builder()
                .name(p[0])
                .value(p[1])
                .path(p[3])
                .expiresAt(p[4].toLong())
                .let { if (p[7] == "1") it.hostOnlyDomain(p[2]) else it.domain(p[2]) }
                .let { if (p[5] == "1") it.secure() else it }
                .let { if (p[6] == "1") it.httpOnly() else it }
                .build()
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val PREFS_NAME = "ost_cookies"
        private const val KEY_PREFIX = "cookie_"
        private const val SEPARATOR = "\u001F" // unit separator
    }
}
