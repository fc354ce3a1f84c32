/*
 * Registers and removes a repeating wakeup alarm that broadcasts to HealthCheckAlarmReceiver about
 * every 15 minutes, first firing about one second after scheduling. Both methods build the same
 * broadcast PendingIntent from one receiver class and request code, so a cancel matches the alarm
 * set earlier. Errors are logged, not thrown.
 */
package co.quaneno.android.core.internal.monitoring.backgroundHealth

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import co.quaneno.android.core.external.analytics.OSTLogHandler

/**
 * Implementation of HealthCheckScheduler using AlarmManager.
 */
internal class HealthCheckSchedulerImpl(
    private val context: Context,
    private val logger: OSTLogHandler
) : HealthCheckScheduler {

    companion object {
        private const val TAG = "HealthCheckScheduler"
        /**
         * Schedule and cancel must use this same code, or the cancel would target a different
         * PendingIntent and leave the alarm running.
         */
        private const val HEALTH_CHECK_ALARM_REQUEST_CODE = 1001
        private const val HEALTH_CHECK_INTERVAL_MINUTES = 15
    }

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun scheduleHealthCheckAlarm() {
        try {
            logger.i(
                TAG, "health_check_alarm_scheduled",
                mapOf("interval_minutes" to HEALTH_CHECK_INTERVAL_MINUTES)
            )

            val intent = Intent(context, HealthCheckAlarmReceiver::class.java)

            val pendingIntent = PendingIntent.getBroadcast(
                context,
                HEALTH_CHECK_ALARM_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Calculate interval in milliseconds
            val intervalMillis = HEALTH_CHECK_INTERVAL_MINUTES * 60 * 1000L

            // Schedule repeating alarm using inexact timing
            val triggerTime = SystemClock.elapsedRealtime() + 1000 // Start after 1 second

            // With an equal PendingIntent, AlarmManager replaces any earlier alarm, so calling
            // this again does not add a second one; 15 × 60 × 1000 gives 900000 ms, and inexact
            // timing lets the system batch deliveries.
            alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerTime,
                intervalMillis,
                pendingIntent
            )

            logger.i(
                TAG, "health_check_alarm_scheduled_success",
                mapOf("interval_minutes" to HEALTH_CHECK_INTERVAL_MINUTES)
            )
        } catch (e: Exception) {
            logger.e(TAG, "health_check_alarm_scheduled_failed", e)
        }
    }

    override fun cancelHealthCheckAlarm() {
        try {
            logger.i(TAG, "health_check_alarm_cancelled")

            val intent = Intent(context, HealthCheckAlarmReceiver::class.java)

            // With FLAG_UPDATE_CURRENT this returns a PendingIntent even when none was scheduled,
            // so cancelling with no alarm set still runs without error.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                HEALTH_CHECK_ALARM_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            alarmManager.cancel(pendingIntent)
            // Also invalidates the PendingIntent itself, beyond removing it from AlarmManager.
            pendingIntent.cancel()

            logger.i(TAG, "health_check_alarm_cancelled_success")
        } catch (e: Exception) {
            logger.e(TAG, "health_check_alarm_cancelled_failed", e)
        }
    }
}
