package co.quaneno.android.core.monitoring

/**
 * Runtime state of the monitoring service.
 *
 * Represents the current operational status of the monitoring service,
 * including whether it's active, blocked, or encountered an error.
 */
sealed class OSTMonitoringRuntimeState {
    /**
     * Monitoring is not running.
     */
    object Inactive : OSTMonitoringRuntimeState()

    /**
     * Monitoring cannot start due to missing requirements.
     *
     * @property reasons Set of blockers preventing monitoring from starting.
     */
    data class Blocked(val reasons: Set<OSTMonitoringBlocker>) : OSTMonitoringRuntimeState()

    /**
     * Monitoring is actively running.
     */
    object Active : OSTMonitoringRuntimeState()

    /**
     * An error occurred during monitoring.
     *
     * @property throwable The exception that caused the error state.
     */
    data class Error(val throwable: Throwable) : OSTMonitoringRuntimeState()
}
