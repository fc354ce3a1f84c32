/*
 * Runs as a started service that shows a foreground notification, logs any activity-transition
 * events carried by its intent, and passes a trigger read from the intent to the injected
 * background manager. In onStartCommand the service goes to the foreground first. It then reads
 * and timestamps the trigger and launches a coroutine on the injected app scope. The shared mutex
 * makes those coroutines run one after another. Each one drops its trigger if 5 seconds have
 * passed since its start command, and always calls stopSelf with its own startId.
 */
package co.quaneno.android.core.external.services

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager
import co.quaneno.android.core.internal.monitoring.OneStepBackgroundManager.Companion.Trigger
import co.quaneno.android.core.internal.utils.NotificationSettings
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
 * A service that reacts to specific triggers.
 * The service stops itself once the trigger has been processed, or aborts when the trigger is at least 5 sec old.
 */
public class OneStepRecordingService : Service(), KoinComponent {
    /**
     * Held across blockingHandleTrigger, so a later start command waits for an earlier trigger to
     * finish, and that waiting counts toward its own 5-second limit.
     */
    private val mutex = Mutex()

    private val logger: LogHandler by inject()

    private val defaultScope: CoroutineScope by inject(named("appScope"))

    private val oneStepBackgroundManager: OneStepBackgroundManager by inject()


    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The notification is posted and promoted before any other work, so the service is in the
        // foreground before the coroutine starts.
        showForegroundNotification()
        logActivityTransition(intent)
        // Handle the trigger inside the coroutine
        val trigger = getTrigger(intent)
        // Taken before launch so queueing time is measured. For example, if the lock is reached
        // 6000 ms later, 6000 >= 5000 and the trigger is dropped.
        val triggerTime = System.currentTimeMillis()
        logger.i(TAG, "started onStartCommand - trigger=$trigger, trigger time=$triggerTime")

        defaultScope.launch {
            mutex.withLock {
                if (System.currentTimeMillis() - triggerTime >= 5000L) {
                    logger.i(TAG, "trigger $trigger is out-dated; abort;")
                } else {
                    oneStepBackgroundManager.blockingHandleTrigger(trigger)
                    logger.i(TAG, "recording... with trigger=$trigger")
                }
                // stopSelf(startId) only stops the service if no newer start command has arrived,
                // so overlapping starts keep it alive until the last one finishes.
                stopSelf(startId)
            }
        }
        // If the process is killed, the system does not recreate the service unless start intents
        // are still pending.
        return START_NOT_STICKY
    }

    /**
     * Returns the activity types of all events in the intent, or an empty list when there is no
     * result or extraction yields null. Each logged line carries the current clock time as
     * HH:mm:ss, not the event's own time.
     */
    private fun logActivityTransition(intent: Intent?): List<Int> {
        if (intent != null && ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult.extractResult(intent)?.let { result ->
                result.transitionEvents.forEach { event ->
                    val info = buildString {
                        append("Transition: ${toActivityString(event.activityType)} ")
                        append("(${toTransitionType(event.transitionType)})   ")
                        append(SimpleDateFormat("HH:mm:ss", Locale.US).format(Date()))
                    }
                    logger.i(TAG, info)
                }
                return result.transitionEvents.map { it.activityType }
            } ?: logger.w(TAG, "Cannot extract activity transition result")
        } else {
            logger.i(TAG, "No activity transition result found")
        }
        return emptyList()
    }

    /**
     * Yields DEFAULT for a null intent, a missing TRIGGER_TYPE extra, or a name that matches no
     * Trigger constant exactly. Only the last case is logged as an error.
     */
    private fun getTrigger(intent: Intent?): Trigger {
        return if (intent == null) {
            Trigger.DEFAULT
        } else {
            intent.getStringExtra("TRIGGER_TYPE")?.let {
                try {
                    Trigger.valueOf(it)
                } catch (e : IllegalArgumentException) {
                    logger.e(TAG, "Error parsing trigger type", e)
                    Trigger.DEFAULT
                }
            } ?: Trigger.DEFAULT
        }
    }

    private fun showForegroundNotification() {
        val notificationManager = OneStepForegroundService.initNotificationChannel(this, BG_NTF_CHANNEL_ID)
        val notification = buildNotification(NotificationCompat.Builder(this, BG_NTF_CHANNEL_ID)).build()
        notificationManager.notify(BG_NTF_ID, notification)
        // On API 34 and up the health foreground type is passed explicitly. That type must also be
        // declared for the service in the manifest, or startForeground throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            logger.i(TAG, "startForeground service notification with health type")
            startForeground(
                BG_NTF_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH,
            )
        } else {
            startForeground(BG_NTF_ID, notification)
        }
    }

    override fun onDestroy() {
        // Removes the notification together with the foreground state when the service ends.
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    /**
     * Title, text and icon each fall back on their own when the config or that field is null. The
     * progress bar is indeterminate, so the 100/50 values are not shown.
     */
    private fun buildNotification(
        notificationBuilder: NotificationCompat.Builder):
            NotificationCompat.Builder {
        notificationBuilder
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(NotificationSettings.backgroundRecordingNotificationConfig?.title ?: "Monitoring your activity.")
            .setContentText(NotificationSettings.backgroundRecordingNotificationConfig?.text ?: "Default text")
            .setProgress(100, 50, true)
            .setColor(Color.parseColor("#FFC0CB"))
            // fallback is a framework drawable resource id
            .setSmallIcon(NotificationSettings.backgroundRecordingNotificationConfig?.icon ?: 17301512)

        // The category is only set on API 31 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setCategory("workout")
        }

        return notificationBuilder
    }

    companion object {
        private val TAG = OneStepRecordingService::class.java.simpleName ?: "OneStepRecordingService"
        private const val BG_NTF_CHANNEL_ID = "onestep_bg_notification_channel"
        /**
         * Used both for notify and startForeground, so the foreground call replaces the same
         * notification instead of adding a second one.
         */
        private const val BG_NTF_ID = 4321
    }
}
