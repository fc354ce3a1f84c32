/*
 * Labels a keep-alive with one of two origins: work manager or health check.
 */
package co.quaneno.android.core.internal.utils

internal enum class KeepAliveOrigin {
    WORK_MANAGER,
    HEALTH_CHECK
}
