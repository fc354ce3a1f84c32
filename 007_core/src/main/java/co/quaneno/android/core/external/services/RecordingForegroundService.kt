/*
 * Runs recording as an Android foreground service, started by an intent whose action is
 * ACTION_START_FOREGROUND_SERVICE. onStartCommand checks the action and, for that action only,
 * registers a quiet notification channel, builds a notification on it and promotes the service to
 * the foreground. Any other action or a null intent is only logged as a warning. The channel setup
 * sits in the companion object and takes any Context.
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

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Service used for running recording in the foreground
 */
internal class RecordingForegroundService : Service(), KoinComponent {
    /**
     * Resolved lazily from Koin the first time a log call is made.
     */
    val logger: LogHandler by inject()

    /**
     * Binding is not supported, so the service can only be started with an intent.
     */
    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        intent?.let {
            logger.i(TAG, "onStartCommand - action=${it.action}")
            when (it.action) {
                ACTION_START_FOREGROUND_SERVICE -> startForegroundNotification()
                else -> logger.w(TAG, "onStartCommand - unsupported intent")
            }
        } ?: logger.w(TAG, "onStartCommand - Intent is null")
        // START_STICKY lets the system recreate the service after killing it, and the restart
        // normally passes a null intent, which ends in the null-intent warning above.
        return START_STICKY
    }

    /**
     * Start and set-up notification launching foreground service
     */
    private fun startForegroundNotification() {
        logger.d(TAG, "startForegroundService")

        val notificationBuilder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)

        // The channel is registered before the notification is built and posted, so the builder's
        // channel ID exists on API 26 and above. Creating a channel with an ID that already exists
        // does not duplicate it.
        initNotificationChannel(this, NOTIFICATION_CHANNEL_ID)
        notificationBuilder
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setContentTitle("Recording your activity.")

        // From API 34 the health service type is passed explicitly. It must match a type declared
        // for this service in the manifest, or startForeground throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP,
                notificationBuilder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH
            )
        } else {
            startForeground(
                NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP,
                notificationBuilder.build()
            )
        }
    }

    companion object {
        val TAG: String = RecordingForegroundService::class.java.simpleName
        const val ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE"
        /**
         * startForeground rejects an ID of 0, so a fixed non-zero ID is used.
         */
        const val NOTIFICATION_ID_FOR_FOREGROUND_SERVICE_IN_APP = 1234
        const val NOTIFICATION_CHANNEL_ID = "recorder_notification_channel"

        fun initNotificationChannel(context: Context, channelId: String) {
            // Low importance plus disabled lights, vibration, sound and badge keep the ongoing
            // recording notification silent.
            val channel = NotificationChannel(channelId, "Recorder", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Notifications regarding the recorder functionality"
                enableLights(false)
                enableVibration(false)
                vibrationPattern = longArrayOf(0L)
                lightColor = Color.RED
                setSound(null, null)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setShowBadge(false)
            }

            val notificationManager =
                context.getSystemService(NotificationManager::class.java) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
