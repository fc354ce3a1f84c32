package co.quaneno.android.core.monitoring

/**
 * Configuration for the monitoring service's notification.
 *
 * Two implementations are available:
 * - [OSTDefaultNotificationConfig]: Uses title and text lambdas
 * - [OSTNativeNotificationConfig]: Allows you to provide a custom [android.app.Notification] object
 *
 * @see OSTDefaultNotificationConfig
 * @see OSTNativeNotificationConfig
 */
sealed interface OSTNotificationConfig {
    /**
     * The drawable resource ID for the notification icon.
     */
    val icon: Int
}
