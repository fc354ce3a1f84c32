package co.quaneno.android.core.internal.recorder

import android.os.PowerManager
import co.quaneno.android.core.external.models.OSTRecordingSession

/**
 * Interface for managing the acquisition and release of WakeLocks.
 */
interface WakeLockManager {

    /**
     * Acquires a WakeLock based on the given recording session.
     *
     * @param session The recording session configuration.
     * @return A PowerManager.WakeLock instance.
     */
    fun acquire(session: OSTRecordingSession): PowerManager.WakeLock

    /**
     * Releases the given WakeLock if it is held.
     *
     * @param wakeLock The WakeLock to release.
     */
    fun release(wakeLock: PowerManager.WakeLock?)
}
