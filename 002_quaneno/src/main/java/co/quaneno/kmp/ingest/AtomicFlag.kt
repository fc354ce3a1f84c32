/*
 * Atomic boolean flag; compareAndSet updates it only if it still equals expected, reporting
 * success.
 */
package co.quaneno.kmp.ingest

import java.util.concurrent.atomic.AtomicBoolean

class AtomicFlag(initial: Boolean) {
    private val value = AtomicBoolean(initial)

    fun compareAndSet(expected: Boolean, update: Boolean): Boolean =
        value.compareAndSet(expected, update)
}
