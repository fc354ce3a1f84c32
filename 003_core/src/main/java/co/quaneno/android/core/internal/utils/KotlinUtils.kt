/*
 * Holds a suspending poll helper and a nullable Int to String fallback.
 */
package co.quaneno.android.core.internal.utils

import kotlinx.coroutines.delay

/**
 * Returns false without calling check when timeoutSeconds is zero or less. With the defaults,
 * check runs about five times, one second apart.
 */
internal suspend fun retryUntilTrue(timeoutSeconds: Int = 5, intervalMillis: Long = 1000, check: suspend () -> Boolean) : Boolean {
    val endTime = System.currentTimeMillis() + (timeoutSeconds * 1000)
    while (System.currentTimeMillis() < endTime) {
        if (check()) {
            return true
        }
        delay(intervalMillis)
    }
    return false
}

internal fun Int?.toStringOrDefault(defaultValue: String): String {
    return this?.toString() ?: defaultValue
}
