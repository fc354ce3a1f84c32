package co.quaneno.android.core.external.models

import co.quaneno.android.core.external.models.sdkOut.NotificationConfig

/**
 * This is a single shared object, so a value assigned here is seen by every reader until
 * overwritten. All three fields start as null.
 */
object OSTNotificationSettings {
    var backgroundRecordingNotificationConfig: NotificationConfig? = null

    /**
     * Optional configuration for the in-app recording notification.
     */
    var inAppRecordingNotificationConfig: NotificationConfig? = null

    /**
     * Optional configuration for the background monitoring notification.
     */
    var backgroundMonitoringNotificationConfig: NotificationConfig? = null
}
