package co.quaneno.android.core.external.models

import co.quaneno.android.core.external.models.sdkOut.OSTDefaultNotificationConfig
import co.quaneno.android.core.external.models.sdkOut.OSTNotificationConfig

/**
 * This is a single shared object, so a value assigned here is seen by every reader until
 * overwritten. All three fields start as null.
 */
object OSTNotificationSettings {
    var backgroundRecordingNotificationConfig: OSTDefaultNotificationConfig? = null

    /**
     * Optional configuration for the in-app recording notification.
     */
    var inAppRecordingOSTNotificationConfig: OSTDefaultNotificationConfig? = null

    /**
     * Optional configuration for the background monitoring notification.
     */
    var backgroundMonitoringOSTNotificationConfig: OSTNotificationConfig? = null
}
