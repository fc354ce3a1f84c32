package co.quaneno.android.uikit.utils

import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import co.quaneno.android.core.OSTPatientScope
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Test-visible implementation of the scope registry. The [clock] seam lets JVM unit tests advance time without
 * `Thread.sleep`.
 */
public class PatientScopeRegistryImpl @VisibleForTesting constructor(
    private val clock: () -> Long,
    private val ttlMillis: Long,
) {

    /**
     * elapsedRealtime only moves forward and keeps counting during sleep, so changing the wall
     * clock neither shortens nor extends the TTL.
     */
    public constructor() : this({ SystemClock.elapsedRealtime() }, DEFAULT_TTL_MILLIS)

    private data class Entry(val scope: OSTPatientScope, val createdAtMillis: Long)

    private val entries = ConcurrentHashMap<String, Entry>()

    /**
     * Store [scope] keyed by a freshly-minted opaque token and return that token. The token is the only thing that
     * should ever cross an Intent boundary; the scope stays inside the registry.
     */
    public fun register(scope: OSTPatientScope): String {
        // Expired entries are evicted only inside register, consume and size, and stay in memory
        // until one of these is called.
        evictExpired()
        val token = UUID.randomUUID().toString()
        entries[token] = Entry(scope = scope, createdAtMillis = clock())
        return token
    }

    /** Look up the scope for [token] without removing it. Returns `null` if the token is unknown or expired. */
    public fun consume(token: String?): OSTPatientScope? {
        if (token == null) return null
        evictExpired()
        // An entry exactly ttlMillis old is still returned because eviction needs strictly more.
        // With the default TTL, an entry created at 1_000 is live at 61_000 and gone at 61_001.
        return entries[token]?.scope
    }

    /** Drop [token]'s entry. Idempotent. */
    public fun release(token: String?) {
        if (token == null) return
        entries.remove(token)
    }

    /** Current registry size. */
    public fun size(): Int {
        evictExpired()
        return entries.size
    }

    private fun evictExpired() {
        val now = clock()
        // ConcurrentHashMap allows removal through its iterator while other threads register or
        // release.
        val it = entries.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next().value
            if (now - entry.createdAtMillis > ttlMillis) it.remove()
        }
    }

    public companion object {
        /** Default TTL  -- entries older than this are evicted. */
        public const val DEFAULT_TTL_MILLIS: Long = 60_000L
    }
}
