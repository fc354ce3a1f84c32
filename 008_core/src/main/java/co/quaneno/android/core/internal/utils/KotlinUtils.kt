/*
 * Polls a suspending check at a fixed interval until it succeeds or time runs out.
 */
package co.quaneno.android.core.internal.utils

import kotlinx.coroutines.delay

suspend fun retryUntilTrue(
    timeoutSeconds: Int = 5,
    intervalMillis: Long = 1_000,
    check: suspend () -> Boolean
): Boolean {
    val deadline = System.currentTimeMillis() + timeoutSeconds * 1000

    while (System.currentTimeMillis() < deadline) {
        if (check()) return true
        delay(intervalMillis)
    }

    // Reached once the deadline passes with every check false; a zero timeout returns false
    // without calling check.
    return false
}
