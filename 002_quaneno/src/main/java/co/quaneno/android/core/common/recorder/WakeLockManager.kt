package co.quaneno.android.core.common.recorder

import android.os.PowerManager

/**
 * Acquires and releases the partial wake lock held while a recording runs.
 */
interface WakeLockManager {
    /** [lock] names the lock: true for an in-app recording, false for a background one. */
    fun acquire(lock: Boolean): PowerManager.WakeLock

    fun release(wakeLock: PowerManager.WakeLock?)
}
