package co.quaneno.android.core.common.recorder

import android.content.Context
import android.os.PowerManager

class WakeLockManagerImpl(context: Context) : WakeLockManager {

    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    /** Held at most one hour. */
    override fun acquire(lock: Boolean): PowerManager.WakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "motionlab:recorder:$lock")
            .apply { acquire(60 * 60 * 1000L) }

    /** An unheld lock (one whose timeout already released it) is left alone. */
    override fun release(wakeLock: PowerManager.WakeLock?) {
        wakeLock?.takeIf { it.isHeld }?.release()
    }
}
