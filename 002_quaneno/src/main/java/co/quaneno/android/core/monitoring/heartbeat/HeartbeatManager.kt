package co.quaneno.android.core.monitoring.heartbeat

/**
 * Reports the device's monitoring state to the backend.
 */
interface HeartbeatManager {
    suspend fun sendHeartbeat(origin: HeartbeatOrigin)
}
