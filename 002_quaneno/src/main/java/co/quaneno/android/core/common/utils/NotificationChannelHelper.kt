/*
 * Creates and registers a quiet notification channel and returns the NotificationManager, so a
 * caller can post to the channel straight away.
 */
package co.quaneno.android.core.common.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

internal object NotificationChannelHelper {
    /**
     * Creates a silent channel without lights, vibration or badge. Once it exists, the system
     * keeps the user's settings for it.
     */
    fun initChannel(
        context: Context,
        channelId: String,
        channelName: String,
        description: String,
        importance: Int = NotificationManager.IMPORTANCE_LOW,
    ): NotificationManager {
        // Registering an id that already exists does not fail; the system then updates only the
        // name, description and a lowered importance.
        val channel = NotificationChannel(channelId, channelName, importance).apply {
            this.description = description
            enableLights(false)
            enableVibration(false)
            // A null sound with null attributes keeps the channel silent, even at importances that
            // would otherwise play a sound.
            setSound(null, null)
            // VISIBILITY_PUBLIC shows the full content on the lock screen.
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            setShowBadge(false)
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return notificationManager
    }
}
