package co.quaneno.android.core.common.models

import co.quaneno.android.core.monitoring.OSTNotificationConfig

/**
 * The notifications set by the host app, shared by the services that post them. Null means the
 * default notification.
 */
object OSTNotificationSettings {
    @Volatile
    var inAppRecordingOSTNotificationConfig: OSTNotificationConfig? = null

    @Volatile
    var backgroundMonitoringOSTNotificationConfig: OSTNotificationConfig? = null
}
