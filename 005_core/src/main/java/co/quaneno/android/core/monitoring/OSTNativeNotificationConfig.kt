package co.quaneno.android.core.monitoring

import android.app.Notification
import androidx.annotation.DrawableRes

/**
 * Native Android notification configuration using a custom [Notification] object.
 *
 * Provides full control over the notification by allowing you to build it yourself
 * using Android's [Notification.Builder] API.
 *
 * @property notification The [Notification] object to display for monitoring.
 * @property icon The resource ID of the drawable to use as the notification icon.
 */
data class OSTNativeNotificationConfig(
    val notification: Notification,
    @field:DrawableRes override val icon: Int
) : OSTNotificationConfig
