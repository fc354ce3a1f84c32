/*
 * Runs as a short-lived foreground service that turns each start intent into a
 * background-recording trigger. onStartCommand first posts the foreground notification, logs any
 * activity-transition events in the intent and parses the trigger name from its extras. It then
 * hands the trigger to BackgroundManager on the injected application scope, one trigger at a time
 * under a mutex, and drops any trigger that waited five seconds or more. Each start stops itself
 * with its own start id once handled, and onDestroy removes the notification.
 */
package co.quaneno.android.core.external.services

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.monitoring.BackgroundManager
import co.quaneno.android.core.internal.utils.toActivityString
import co.quaneno.android.core.internal.utils.toTransitionType
import com.google.android.gms.location.ActivityTransitionResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * Background proxy service run as foreground service, to invoke background recording.
 * stopSelf() after the trigger is handled.
 */
internal class BackgroundProxyService : Service(), KoinComponent {

    /**
     * Shared by every onStartCommand call, so triggers from overlapping starts are handled one at
     * a time rather than concurrently.
     */
    private val mutex = Mutex()

    companion object {
        private val TAG: String = BackgroundProxyService::class.java.simpleName ?: "BackgroundProxyService"
        private const val BG_NTF_CHANNEL_ID = "onestep_bg_notification_channel"
        private const val BG_NTF_ID = 4321
    }

    private val logger: LogHandler by inject()
    /**
     * Coroutines launched here keep running after onStartCommand returns; the service stays alive
     * until stopSelf runs.
     */
    private val defaultScope: CoroutineScope by inject(named("appScope"))
    private val backgroundManager: BackgroundManager by inject()

    /**
     * no default implementation
     */
    override fun onBind(intent: Intent?): Nothing? = null

    /**
     * Explicitly starts the foreground service before handling the trigger.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Called before any other work so the service is already in the foreground while the
        // trigger is parsed and queued.
        showForegroundNotification()
        logActivityTransition(intent)

        val trigger = getTrigger(intent)
        // trigger cannot wait too long
        val triggerTime = System.currentTimeMillis()
        logger.i(TAG, "started onStartCommand - trigger=$trigger, trigger time=$triggerTime")

        defaultScope.launch {
            mutex.withLock {
                // put this checking at the front of every processing in the mutex
                if (System.currentTimeMillis() - triggerTime >= 5000L) {
                    logger.i(TAG, "trigger $trigger is out-dated; abort;")
                } else {
                    backgroundManager.blockingHandleTrigger(trigger)
                    logger.i(TAG, "recording... with trigger=$trigger")
                }
                // With a start id, the service stops only if no newer start has arrived, so later
                // queued triggers keep it running.
                stopSelf(startId)
            }
        }

        // If the process is killed, the service is not recreated and pending triggers are lost.
        return START_NOT_STICKY
    }

    /**
     * Returns the activity type of each transition event, or an empty list when the intent has no
     * result or extraction yields null.
     */
    private fun logActivityTransition(intent: Intent?): List<Int> {
        if (intent != null && ActivityTransitionResult.hasResult(intent)) {
            val result = ActivityTransitionResult.extractResult(intent)
            if (result == null) {
                logger.w(TAG, "Cannot extract activity transition result")
                return emptyList()
            }
            for (event in result.transitionEvents) {
                // Create a string representing the activity and transition type.
                val info = "Transition: ${event.activityType.toActivityString()} " + "(${event.transitionType.toTransitionType()})   " + SimpleDateFormat(
                    "HH:mm:ss", Locale.US
                ).format(Date())

                logger.i(TAG, info)
            }

            return result.transitionEvents.map { it.activityType }
        } else {
            logger.i(TAG, "No activity transition result found")
        }

        return emptyList()
    }

    /**
     * A null intent or missing extra gives DEFAULT; an unknown name, including a case mismatch
     * with the enum constant, is logged and also gives DEFAULT.
     */
    private fun getTrigger(intent: Intent?): BackgroundManager.Companion.Trigger = (intent?.getStringExtra("TRIGGER_TYPE") ?: return BackgroundManager.Companion.Trigger.DEFAULT).let {
        try {
            BackgroundManager.Companion.Trigger.valueOf(it)
        } catch (e: IllegalArgumentException) {
            logger.e(TAG, "Error parsing trigger type", e)
            BackgroundManager.Companion.Trigger.DEFAULT
        }
    }

    private fun showForegroundNotification() {
        // The channel is set up before the builder uses its id, so the notification has a channel
        // to post to.
        RecordingForegroundService.initNotificationChannel(this, BG_NTF_CHANNEL_ID)
        val builder = NotificationCompat.Builder(this, BG_NTF_CHANNEL_ID)
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setContentTitle("Monitoring your activity.")
        // CATEGORY_WORKOUT exists only from API 31 onward, so older devices get no category.
        if (Build.VERSION.SDK_INT >= 31) {
            builder.setCategory(Notification.CATEGORY_WORKOUT)
        }

        // From API 34 a foreground service must declare its type, here the health type.
        if (Build.VERSION.SDK_INT >= 34) {
            logger.i(TAG, "startForeground service notification with health type")
            startForeground(BG_NTF_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH)
        } else {
            startForeground(BG_NTF_ID, builder.build())
        }
    }

    override fun onDestroy() {
        // remove the notification before destroyed
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}
