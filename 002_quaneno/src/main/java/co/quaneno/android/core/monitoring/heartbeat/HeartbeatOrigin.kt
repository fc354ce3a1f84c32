package co.quaneno.android.core.monitoring.heartbeat

/**
 * What triggered a heartbeat; the constant's name is sent as the "origin" property.
 */
enum class HeartbeatOrigin {
    WORK_MANAGER,
    HEALTH_CHECK,
    USER_ACTION,
    PUSH_NOTIFICATION
}
