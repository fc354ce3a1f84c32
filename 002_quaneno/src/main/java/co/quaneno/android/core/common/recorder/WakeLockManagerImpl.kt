package co.quaneno.android.core.common.recorder

import android.content.Context
import android.os.PowerManager

class WakeLockManagerImpl(context: Context) : WakeLockManager {

    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    /** Releasing an unheld lock throws, so only a held one is released. */
    override fun release(wakeLock: PowerManager.WakeLock?) {
        wakeLock?.takeIf { it.isHeld }?.release()
    }

    /** The lock is held at most one hour. */
    override fun acquire(lock: Boolean): PowerManager.WakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "motionlab:Recorder:$lock").apply {
            acquire(60 * 60 * 1000L)
        }
}
