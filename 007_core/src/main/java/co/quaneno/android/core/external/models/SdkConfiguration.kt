package co.quaneno.android.core.external.models

import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.internal.data.syncer.SyncScheduler

/**
 * @param mockIMU false if we want to actually collect walk. set true for using mock samples
 * @param debugLog whether debug logging is enabled
 * @param backgroundMonitoring if true, SDK will be continuously collecting walks in the background.
 * @param collectPedometer should we collect steps independently from walk collection
 * @param retentionDays how long the sdk will hold data locally before it erases it (in days).
 */
data class SdkConfiguration(
  val mockIMU: Boolean = false,
  val debugLog: Boolean = false,
  val backgroundMonitoring: Boolean = true,
  val collectPedometer: Boolean = true,
  val retentionDays: Int? = null,
  val syncConfigurations: SyncScheduler.SyncConfigurations = SyncScheduler.SyncConfigurations.Balanced,
  var analyticsHandler: AnalyticsHandler? = null,
)
