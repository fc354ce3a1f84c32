package co.quaneno.android.core.monitoring

import co.quaneno.android.core.OSTResult

import kotlinx.coroutines.flow.StateFlow

interface OSTMonitoring {

    /**
     * A StateFlow always holds a value, so a new collector gets the current runtime state at once.
     */
    val state: StateFlow<OSTMonitoringRuntimeState>

    /**
     * The user's preference is exposed apart from the runtime state. optIn and optOut below record
     * that decision.
     */
    val preference: StateFlow<OSTMonitoringPreference>

    /**
     * Enables monitoring with the given configuration
     */
    fun enable(
        config: (OSTMonitoringConfigScope.() -> Unit)? = null
    ): OSTResult<Unit>

    /**
     * Records the user's informed decision to enroll to background monitoring.
     */
    fun optIn(): OSTResult<Unit>

    /**
     * Records the user's decision not to enroll to background monitoring.
     */
    fun optOut(): OSTResult<Unit>

    /**
     * Query summaries.
     *
     * @return [OSTResult.Success] with value = List<OSTDailyBackgroundMeasurement>
     *         or [OSTResult.Error].
     */
    suspend fun getDailySummaries(
        query: (OSTDailySummariesQueryScope.() -> Unit)? = null
    ): OSTResult<List<OSTDailyBackgroundMeasurement>>

    /**
     * Set a custom notification configuration to be shown when the service is running
     *
     * @param notificationConfig Configuration DSL describing the type (default, custom, native)
     *                           and details of the notification to display.
     * @return [OSTResult.Success] when operation succeeded, [OSTResult.Error] with the reason otherwise.
     */
    fun setCustomMonitoringNotification(
        notificationConfig: (OSTNotificationConfigScope.() -> Unit)? = null
    ): OSTResult<Unit>

    /**
     * Set whether the monitoring notification should be dismissible
     *
     * @param dismissible Whether the notification should be dismissible
     * @return [OSTResult.Success] when operation succeeded, [OSTResult.Error] with the reason otherwise.
     */
    fun setMonitoringNotificationDismissible(dismissible: Boolean): OSTResult<Unit>

    /**
     * Check if the monitoring notification is dismissible
     *
     * @return true if the notification is dismissible, false otherwise
     */
    fun isMonitoringNotificationDismissible(): Boolean

}
