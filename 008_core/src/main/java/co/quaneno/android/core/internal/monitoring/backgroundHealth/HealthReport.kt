package co.quaneno.android.core.internal.monitoring.backgroundHealth

import androidx.annotation.Keep

/**
 * Data class representing the complete health report.
 *
 * @property timestamp When the health check was performed
 * @property workerStatuses Health status of all components
 * @property fixesApplied List of fixes that were attempted
 * @property overallHealth Overall health state of the system
 */@Keep
data class HealthReport(
    val timestamp: Long,
    val workerStatuses: List<WorkerHealthStatus>,
    val fixesApplied: List<FixAction>,
    val overallHealth: HealthState
) {
    /**
     * Check if every component is healthy or skipped.
     */
    fun isHealthy(): Boolean {
        // SKIPPED counts as healthy but UNKNOWN does not. An empty list gives true. overallHealth
        // is not consulted.
        val workersHealthy = workerStatuses.all {
            it.state == HealthState.HEALTHY || it.state == HealthState.SKIPPED
        }
        return workersHealthy
    }

    /**
     * Check if any component is unhealthy.
     */
    fun hasUnhealthyComponents(): Boolean {
        // UNKNOWN makes isHealthy false without counting here, so the two can both be false.
        return workerStatuses.any { it.state == HealthState.UNHEALTHY }
    }

    /**
     * Get count of unhealthy components.
     */
    fun unhealthyCount(): Int {
        return workerStatuses.count { it.state == HealthState.UNHEALTHY }
    }

    /**
     * Get count of successfully applied fixes.
     */
    fun successfulFixesCount(): Int {
        return fixesApplied.count { it.success }
    }

    /**
     * Get count of failed fix attempts.
     */
    fun failedFixesCount(): Int {
        return fixesApplied.count { !it.success }
    }

    /**
     * Get list of component names that are unhealthy.
     */
    fun getUnhealthyComponentNames(): List<String> {
        // Yields entries like "tag (FAILED)".
        return workerStatuses
            .filter { it.state == HealthState.UNHEALTHY }
            .map { "${it.workTag} (${it.workerState.name})" }
    }

    /**
     * Get list of component names that were successfully fixed.
     */
    fun getFixedComponentNames(): List<String> {
        return fixesApplied
            .filter { it.success }
            .map { it.componentName }
    }
}
