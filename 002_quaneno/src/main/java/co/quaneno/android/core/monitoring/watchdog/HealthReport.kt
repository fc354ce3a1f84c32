package co.quaneno.android.core.monitoring.watchdog

import androidx.annotation.Keep

/**
 * The outcome of one health check: the workers' statuses and the fixes attempted.
 */
@Keep
data class HealthReport(
    val timestamp: Long,
    val workerStatuses: List<WorkerHealthStatus>,
    val fixesApplied: List<FixAction>,
    val overallHealth: HealthState
) {
    /** Entries like "tag (FAILED)". */
    val unhealthyComponentNames: List<String>
        get() = workerStatuses.filter { it.state == HealthState.UNHEALTHY }.map { "${it.workTag} (${it.workerState.name})" }

    val fixedComponentNames: List<String>
        get() = fixesApplied.filter { it.success }.map { it.identifier }

    fun unhealthyCount(): Int = workerStatuses.count { it.state == HealthState.UNHEALTHY }

    fun successfulFixesCount(): Int = fixesApplied.count { it.success }
}
