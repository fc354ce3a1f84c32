/*
 * Registers a silent, badge-free notification channel and returns the NotificationManager, so
 * callers can post to that channel right away.
 */
package co.quaneno.android.core.internal.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color

import androidx.core.app.NotificationCompat

object NotificationChannelHelper {
    /**
     * NotificationChannel needs API 26. Once a channel ID exists, the system ignores most later
     * changes to its settings, such as sound, vibration and importance, while name and description
     * can still be updated.
     */
    fun initChannel(
        context: Context,
        channelId: String,
        channelName: String,
        description: String,
        importance: Int = NotificationManager.IMPORTANCE_LOW,
        lightColor: Int = Color.BLUE
    ): NotificationManager {

        val channel = NotificationChannel(channelId, channelName, importance)

        channel.apply {
            this.description = description
            enableLights(false)
            enableVibration(false)
            vibrationPattern = longArrayOf(0L)
            this.lightColor = lightColor
            // Passing null for both the sound and its attributes turns off sound for the channel.
            setSound(null, null)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            setShowBadge(false)
        }

        val notificationManager = context.getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)

        return notificationManager
    }
}
