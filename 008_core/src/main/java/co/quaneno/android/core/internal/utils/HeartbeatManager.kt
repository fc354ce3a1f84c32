package co.quaneno.android.core.internal.utils

/**
 * Emitter of heartbeat signals.
 */
internal interface HeartbeatManager {
    /**
     * Sends a heartbeat signal.
     *
     * @param origin Source of the signal (defaults to [HeartbeatOrigin.WORK_MANAGER]).
     */
    suspend fun sendHeartbeat(origin: HeartbeatOrigin = HeartbeatOrigin.WORK_MANAGER)
}
