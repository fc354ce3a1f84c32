/*
 * Runs as a started-only Android service that, when sent the start action, shows a low-importance
 * notification and promotes itself to the foreground with it. onStartCommand dispatches on the
 * intent action, and startForegroundNotification first sets up the channel through the companion's
 * initNotificationChannel, then builds the notification with buildRecordingNotification, posts it
 * and calls startForeground. Notification title, text and icon come from NotificationSettings when
 * it is set, otherwise from built-in defaults.
 */
package co.quaneno.android.core.external.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.utils.NotificationSettings

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OneStepForegroundService : Service(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use, so Koin must be started before the service receives
     * its first command.
     */
    val logger: LogHandler by inject()

    /**
     * Returning null means clients cannot bind, so the service runs only through start commands.
     */
    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        intent?.let {
            logger.i(TAG, "onStartCommand - action=${intent.action}")
            when (intent.action) {
                ACTION_START_FOREGROUND_SERVICE -> startForegroundNotification()
                else -> logger.w(TAG, "onStartCommand - unsupported intent")
            }
        } ?: run {
            logger.w(TAG, "onStartCommand - Intent is null")
        }
        // When the system recreates a sticky service after killing it, it delivers a null intent,
        // which goes to the null branch above and only logs a warning.
        return START_STICKY
    }

    private fun startForegroundNotification() {
        logger.d(TAG, "startForegroundService")
        // The channel has to exist before notifying, because from Android 8 notifications on an
        // unknown channel are not shown.
        val notificationManager: NotificationManager = initNotificationChannel(this, NOTIFICATION_CHANNEL_ID)
        var notificationBuilder = buildRecordingNotification(
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        )
        val notification: Notification = notificationBuilder.build()
        notificationManager.notify(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, notification)

        // From API 34 a foreground service type must be passed, and it must match a type declared
        // for this service in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Reusing the id passed to notify makes the already posted notification the foreground
            // one instead of adding a second.
            startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH)
        } else {
            startForeground(NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP, notification)
        }
    }

    /**
     * Mutates and returns the same builder, and each config field falls back separately when the
     * config or that field is null.
     */
    private fun buildRecordingNotification(notificationBuilder: NotificationCompat.Builder): NotificationCompat.Builder {
        notificationBuilder
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(NotificationSettings.inAppRecordingNotificationConfig?.title ?: "Monitoring your activity.")
            .setContentText(NotificationSettings.inAppRecordingNotificationConfig?.text ?: "Default text")
            .setProgress(100, 50, true)
            .setColor(Color.parseColor("#FFC0CB"))
            .setSmallIcon(NotificationSettings.inAppRecordingNotificationConfig?.icon ?: 17301512)

        return notificationBuilder
    }

    companion object {
        val TAG: String = OneStepForegroundService::class.java.simpleName
        const val ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE"
        const val NOTIFICATION_CHANNEL_ID = "recorder_notification_channel"
        const val NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP = 1234

        /**
         * Returns the manager so the caller can post with the channel it just created.
         */
        fun initNotificationChannel(context: Context, channelId: String): NotificationManager {
            val notificationChannel = NotificationChannel(channelId, "Recorder", NotificationManager.IMPORTANCE_LOW)
                .apply {
                    description = "Notifications regarding the recorder functionality"
                    enableLights(false)
                    enableVibration(false)
                    vibrationPattern = longArrayOf(0L)
                    lightColor = Color.RED
                    setSound(null, null)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    setShowBadge(false)
                }

            // Creating a channel whose id already exists only updates its name and description and
            // keeps the user's settings.
            return context.getSystemService(NotificationManager::class.java)
                .apply { createNotificationChannel(notificationChannel) }
        }
    }
}
