package co.quaneno.android.core.external.models

/**
 * Data class for notification configuration
 * @param title The title of the notification
 * @param text The text content of the notification
 * @param icon The resource ID of the notification icon
 */
data class NotificationConfig(var title: String, var text: String, var icon: Int)
