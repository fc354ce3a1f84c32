/*
 * Defines the monitoring contract: callers watch runtime state and opt-in preference as state
 * flows, enable, opt in or out, and fetch daily summaries.
 */
package co.quaneno.android.core.monitoring

import kotlinx.coroutines.flow.StateFlow

interface Monitoring {
    val state: StateFlow<OSTMonitoringRuntimeState>
    val preference: StateFlow<OSTMonitoringPreference>

    fun enable(config: OSTMonitoringConfig = OSTMonitoringConfig.defaults())
    fun optIn()
    fun optOut()

    /**
     * Suspends; the default query has open date bounds, descending order and at most 31 days.
     */
    suspend fun getDailySummaries(query: OSTDailySummariesQuery = OSTDailySummariesQuery()): List<OSTDailyBackgroundMeasurement>

    fun setCustomMonitoringNotification(notificationConfig: OSTNotificationConfig?)
}
