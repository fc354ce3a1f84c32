package co.quaneno.android.core.internal.recorder

import android.content.Context
import android.os.PowerManager

// Holds a PARTIAL_WAKE_LOCK per recording session so the CPU stays on while recording.
// The lock times out after 60 minutes even if it is never released.
internal object WakeLock {

    fun acquire(appContext: Context, session: RecordingSession): PowerManager.WakeLock {
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The tag embeds session.inapp, so each session's lock carries its own name.
        val wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "onestep:RecordingServiceImpl:${session.inapp}"
        )

        wakeLock.acquire(3600000)
        return wakeLock
    }

    fun release(wakeLock: PowerManager.WakeLock?) {
        // Null or timed-out locks are skipped, since releasing an unheld lock throws.
        if (wakeLock != null && wakeLock.isHeld) {
            wakeLock.release()
        }
    }
}
