package co.quaneno.android.core.external.models

import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.internal.data.syncer.WalksSyncScheduler

/**
 * Configuration object for the OneStep SDK
 * @param mockIMU Whether to use mock data for testing
 * @param debugLog Debug log for verbose logging
 * @param backgroundMonitoring Whether to enable background monitoring
 * @param collectPedometer Whether to collect pedometer data
 * @param retentionDays Number of days to retain data
 * @param syncConfigurations Configuration for data synchronization
 * @param analyticsHandler Optional handler for analytics events
 * @param userAttributes Optional user attributes for analytics
 */
data class SdkConfiguration(
    val mockIMU: Boolean = false,
    var debugLog: Boolean = false,
    val backgroundMonitoring: Boolean = true,
    val collectPedometer: Boolean = true,
    val retentionDays: Int? = null,
    val syncConfigurations: WalksSyncScheduler.SyncConfigurations = WalksSyncScheduler.SyncConfigurations.Balanced,
    var analyticsHandler: AnalyticsHandler? = null,
    var userAttributes: UserAttributes? = null,
    var backgroundNotificationConfig: NotificationConfig? = null,
    var inAppNotificationConfig: NotificationConfig? = null,
)
