package co.quaneno.android.core.monitoring.watchdog

import androidx.annotation.Keep

/**
 * The health state of a component.
 */
@Keep
enum class HealthState {
    HEALTHY,
    UNHEALTHY,
    SKIPPED,
    UNKNOWN
}
