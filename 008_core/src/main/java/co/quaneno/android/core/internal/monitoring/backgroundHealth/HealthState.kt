package co.quaneno.android.core.internal.monitoring.backgroundHealth

import androidx.annotation.Keep

/**
 * Represents the health state of a component.
 */@Keep
enum class HealthState {
    HEALTHY,
    UNHEALTHY,
    /**
     * HealthReport.isHealthy treats SKIPPED as healthy but not UNKNOWN.
     */
    SKIPPED,
    UNKNOWN
}
