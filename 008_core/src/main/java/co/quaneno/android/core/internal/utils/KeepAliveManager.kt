package co.quaneno.android.core.internal.utils

/**
 * Emitter of keep-alive signals.
 */
interface KeepAliveManager {
    /**
     * Sends a keep-alive signal.
     *
     * @param origin Source of the signal (defaults to [KeepAliveOrigin.WORK_MANAGER]).
     */
    suspend fun sendKeepAliveSignal(origin: KeepAliveOrigin = KeepAliveOrigin.WORK_MANAGER)
}
