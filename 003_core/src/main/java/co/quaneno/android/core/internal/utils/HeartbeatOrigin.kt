/*
 * Heartbeat triggers; sendHeartbeat reports the chosen constant's name as the origin property.
 */
package co.quaneno.android.core.internal.utils

internal enum class HeartbeatOrigin {
    WORK_MANAGER,
    HEALTH_CHECK,
    USER_ACTION,
    PUSH_NOTIFICATION
}
