package co.quaneno.android.core.common.recorder

import android.os.PowerManager

/** Acquires and releases the partial wake lock held while recording. */
interface WakeLockManager {
    /** lock is true for an in-app recording and false for a background one; it names the lock. */
    fun acquire(lock: Boolean): PowerManager.WakeLock

    fun release(wakeLock: PowerManager.WakeLock?)
}
