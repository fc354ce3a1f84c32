/*
 * Contract with two operations: scheduling and cancelling the health-check alarm.
 */
package co.quaneno.android.core.internal.monitoring.backgroundHealth

interface HealthCheckScheduler {
    fun scheduleHealthCheckAlarm()
    fun cancelHealthCheckAlarm()
}
