package co.quaneno.android.core.monitoring.watchdog

/**
 * Arms and cancels the repeating health-check alarm.
 */
interface HealthCheckScheduler {
    fun scheduleHealthCheckAlarm()
    fun cancelHealthCheckAlarm()
}
