/*
 * Creates partial wake locks, which keep the CPU running with the screen off, for recording
 * sessions and releases them again.
 */
package co.quaneno.android.core.internal.recorder

import android.content.Context
import android.os.PowerManager
import co.quaneno.android.core.external.models.OSTRecordingSession

class WakeLockManagerImpl(context: Context) : WakeLockManager {

    private var powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    override fun release(wakeLock: PowerManager.WakeLock?) {
        // Null locks and locks no longer held, such as ones already released or past their
        // timeout, are skipped.
        wakeLock?.takeIf { it.isHeld }?.release()
    }

    override fun acquire(session: OSTRecordingSession): PowerManager.WakeLock {
        val newWakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "motionlab:${RecorderImpl.TAG}:${session.inapp}"
        )
        // the timeout is the maximum time the lock is held: 1 hour
        newWakeLock.acquire(60 * 60 * 1000L)
        return newWakeLock
    }
}
