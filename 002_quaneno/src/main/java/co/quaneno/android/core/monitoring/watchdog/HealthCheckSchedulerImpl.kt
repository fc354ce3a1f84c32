/*
 * Schedules and cancels a repeating wakeup alarm that broadcasts to OSTHealthCheckAlarmReceiver
 * every 15 minutes. Both methods build the same PendingIntent from the same receiver, request code
 * and flags, and that match is what lets cancellation find the alarm that scheduling registered.
 * Each method logs a start event and then a success or failure event. Any exception is caught and
 * only logged, so callers never see an error.
 */
package co.quaneno.android.core.monitoring.watchdog

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log

import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.logging.OSTLogHandler

class HealthCheckSchedulerImpl(
    private val context: Context,
    private val logger: OSTLogHandler
) : HealthCheckScheduler {

    /**
     * Fetched once in the constructor, outside both try blocks, so a failed cast here throws from
     * construction rather than being logged.
     */
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    override fun scheduleHealthCheckAlarm() {
        try {
            logger.event(SdkEvent.HEALTH_CHECK_ALARM_SCHEDULED, TAG, extras = mapOf("interval_minutes" to HEALTH_CHECK_INTERVAL_MINUTES))
            val intent = Intent(context, OSTHealthCheckAlarmReceiver::class.java)
            // Because the receiver and request code stay the same, repeated calls reuse one
            // PendingIntent, and setInexactRepeating replaces any earlier alarm instead of adding
            // a second.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                HEALTH_CHECK_ALARM_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // 15 * 60 * 1000L = 900,000 ms; the Long literal makes the product a Long.
            val intervalMillis = HEALTH_CHECK_INTERVAL_MINUTES * 60 * 1000L
            // First check fires one second after scheduling, then repeats at the interval.
            alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000,
                intervalMillis,
                pendingIntent
            )
            logger.event(SdkEvent.HEALTH_CHECK_ALARM_SCHEDULED_SUCCESS, TAG, extras = mapOf("interval_minutes" to HEALTH_CHECK_INTERVAL_MINUTES))
        } catch (e: Exception) {
            logger.event(SdkEvent.HEALTH_CHECK_ALARM_SCHEDULED_FAILED, TAG, Log.ERROR, throwable = e)
        }
    }


    override fun cancelHealthCheckAlarm() {
        try {
            logger.event(SdkEvent.HEALTH_CHECK_ALARM_CANCELLED, TAG)
            val intent = Intent(context, OSTHealthCheckAlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                HEALTH_CHECK_ALARM_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The alarm is removed first, and then the PendingIntent token itself is cancelled.
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
            logger.event(SdkEvent.HEALTH_CHECK_ALARM_CANCELLED_SUCCESS, TAG)
        } catch (e: Exception) {
            logger.event(SdkEvent.HEALTH_CHECK_ALARM_CANCELLED_FAILED, TAG, Log.ERROR, throwable = e)
        }
    }

    companion object {
        private const val TAG = "HealthCheckScheduler"
        /**
         * Both methods must use this value, or cancellation would not match the scheduled alarm.
         */
        private const val HEALTH_CHECK_ALARM_REQUEST_CODE = 1001
        private const val HEALTH_CHECK_INTERVAL_MINUTES = 15
    }
}
