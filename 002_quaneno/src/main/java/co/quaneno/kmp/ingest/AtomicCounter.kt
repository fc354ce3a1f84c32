/*
 * Atomically counts up from zero; each increment returns the new count.
 */
package co.quaneno.kmp.ingest

import java.util.concurrent.atomic.AtomicLong

class AtomicCounter {
    private val value = AtomicLong(0)

    fun incrementAndGet(): Long = value.incrementAndGet()
}
